/*
 * Contract between the chat message list and its data source. Three getters supply the unread
 * chats and the first and last chat, and the other methods receive rebuilt message lists or a
 * string-to-string read map.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util

import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * Reads chat data and receives list updates (non-null lists, as DataRepository builds them).
 */
interface DataRepositoryCallback {
    fun getChatListUnRead():List<ChatListBean>
    fun getFirstChat(): ChatListBean?
    fun getLastChat(): ChatListBean?
    fun chatList(data: List<OnLineMsgBean>)
    fun chatFormer(data: List<OnLineMsgBean>)
    fun chatListLooper(data: List<OnLineMsgBean>)
    fun refreshReadList(data: Map<String, String>)
}
