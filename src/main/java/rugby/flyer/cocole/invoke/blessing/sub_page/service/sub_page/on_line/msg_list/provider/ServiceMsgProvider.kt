/*
 * Shows a plain text message from the service side. convert fills the text, service name, time and
 * avatar from the item's chat model, and the bubble view is measured again each time its row
 * attaches to the window.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.lief.views.bubble.BubbleLayout

class ServiceMsgProvider constructor() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    
    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.unity_provider_service_msg_bean
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel: ChatListBean? = item.mChatModel

        // Records the row's layout position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        val msg = mChatModel?.content.orEmpty().trim()
        
        helper
            ?.setText(R.id.mTitle, msg)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages.orEmpty())
        
        // Tags the bubble with this provider's name plus the trimmed text, so each message's tag
        // carries its own content.
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider $msg"
    }
    
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Zero specs mean UNSPECIFIED on both axes, so the bubble measures to its content size
        // without the parent's limits.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }
    
 
}
