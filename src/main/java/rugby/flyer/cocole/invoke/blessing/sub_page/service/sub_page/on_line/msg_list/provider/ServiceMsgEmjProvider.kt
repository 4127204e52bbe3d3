/*
 * Binds the chat rows whose item type matches ServiceMsgEmjBean. The message content is used as an
 * image URL for the emoji view. The rows also show the service nickname, time and avatar. Unlike
 * the "more message" provider, it registers no click handling.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider

class ServiceMsgEmjProvider() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    override fun getItemViewType(): Int = ServiceMsgEmjBean.onItemType()
    override fun getLayoutId(): Int = R.layout.unity_provider_service_emj_msg_bean

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val itemData: ChatListBean? = item.mChatModel
        // Records the row's layout position on the model, or 0 when there is no holder.
        itemData?.uiPos = helper?.layoutPosition ?: 0
        // A null content becomes an empty URL. Surrounding whitespace is trimmed so the URL loads
        // as sent.
        val url = (itemData?.content ?: "").trim()


        helper?.setImageNetUrl(R.id.mEmj, url)
            ?.setText(R.id.mServiceName, itemData?.serviceNick)
            ?.setText(R.id.mTime, itemData?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, itemData?.avatarImages ?: "")


    }
}
