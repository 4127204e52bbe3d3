/*
 * Binds the chat rows of the "more message" type. Each row shows a title, service nickname, time,
 * description and avatar. Taps on the pop text or the bubble are registered in init and routed to
 * onChildClick. There they open a ServiceMoreMsgPop for the row's questionId. The popup is sized
 * from the attached fragment's view, or from the screen when no fragment is attached.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.lief.views.bubble.BubbleLayout
import rugby.flyer.cocole.unity.Unity

class ServiceMoreMsgProvider() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    companion object{
        private const val TAG = "ServiceMoreMsgProvider"
    }
    init {
        // Without this registration, onChildClick would receive no taps from these two views.
        addChildClickViewIds(R.id.mPopTv,R.id.mBubbleLayout)
    }
    /**
     * Only rows whose item type equals ServiceMoreMsgBean.onItemType() are bound by this provider.
     */
    override fun getItemViewType(): Int = ServiceMoreMsgBean.onItemType()
    override fun getLayoutId(): Int = R.layout.unity_provider_service_more_msg_bean

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val itemData: ChatListBean? = item.mChatModel
        // Records the row's current layout position on the model, or 0 when the holder is null.
        itemData?.uiPos = helper?.layoutPosition ?: 0
        // An empty title falls back to the trimmed message content
        val content: String? = itemData?.run {
            // A null title does not count as empty here, so it passes through as null and the
            // title view gets no text.
            if (title?.isEmpty() == true) {
                content.trim()
            } else {
                title
            }
        }

        helper?.setText(R.id.mTitle, content)
            ?.setText(R.id.mServiceName, itemData?.serviceNick)
            ?.setText(R.id.mTime, itemData?.dateStr)
            ?.setText(R.id.mDes, itemData?.description)
            ?.setImageNetUrl(R.id.mAvatar, itemData?.avatarImages ?: "")

        // The tag combines TAG with the shown text, for example "ServiceMoreMsgProvider Hello".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "$TAG $content"
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Measure with unspecified size constraints
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mPopTv,
            R.id.mBubbleLayout->{
                Log.d(TAG, "onChildClick: ")
                // DebouncingUtils drops repeated taps on the same view that come within its
                // debounce window, so rapid taps open only one popup.
                if (DebouncingUtils.isValid(view)) {
                    val itemData = data.mChatModel
                    val popMore = ServiceMoreMsgPop(context)
                    // Falls back to 70% of the screen width when no fragment is attached, for
                    // example 756 px on a 1080 px screen.
                    val width = (adapter?.getAttachFragment()?.requireView()?.width ?: (Unity.onScreenWidth() * .7f).toInt())
                    val height = adapter?.getAttachFragment()?.requireView()?.height ?: Unity.onScreenHeight()
                    // A row with no chat model opens the popup with an empty question id.
                    popMore.questionId = itemData?.questionId ?: ""
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height - SizeUtils.dp2px(42f))
                        .asCustom(popMore)
                        .show()
                }
            }
        }
    }
}
