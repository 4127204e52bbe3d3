package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean;

/**
 * A message as /kkservingWoOrChAdd returns it after storing it: the same fields as any chat
 * message, so it goes into the list like the others.
 */
public class ChatAddBean extends ChatListBean {
}
