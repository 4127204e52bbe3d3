/*
 * Shows an image message sent by the user, with time, read status and avatar, and opens a full
 * preview when the image is tapped. convert loads the trimmed content as the image URL.
 * onChildClick passes that same URL to an ImgPreviewPop through XPopup, and the init block
 * registers the image id so that those taps are routed there.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.unity.Unity

class UserMsgImgProvider constructor() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    
    init {
        addChildClickViewIds(R.id.mImg)
    }
    
    override fun getItemViewType(): Int {
        return UserMsgImgBean.onItemType()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.unity_provider_user_msg_img
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel: ChatListBean? = item.mChatModel

        // Stores the row's layout position on the chat model, or 0 when the holder is null.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        helper
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrlNor(R.id.mImg, mChatModel?.content.orEmpty().trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages.orEmpty())
    }
    
    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        // Only the image id opens a preview, and DebouncingUtils drops quick repeat taps on the
        // same view, so one popup opens.
        if (view.id == R.id.mImg && DebouncingUtils.isValid(view)) {
            val mChatModel: ChatListBean? = data.mChatModel
            val pop = ImgPreviewPop(context)
            pop.imgUrl = mChatModel?.content.orEmpty().trim()
            // The width is the fragment's root view width; 70% of screen width is used only when
            // the adapter or fragment is null, e.g. 1080 px gives 756.
            val width = (adapter?.getAttachFragment()?.requireView()?.width ?: (Unity.onScreenWidth() * 0.7f).toInt())
            // Screen height minus 40dp, e.g. 2340 minus 120 at density 3 gives 2220, used as both
            // the cap and the fixed popup height.
            val height = (Unity.onScreenHeight() - SizeUtils.dp2px(40f))
            XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(width)
                .maxHeight(height)
                .popupHeight(height)
                .asCustom(pop)
                .show()
        }
    }


}
