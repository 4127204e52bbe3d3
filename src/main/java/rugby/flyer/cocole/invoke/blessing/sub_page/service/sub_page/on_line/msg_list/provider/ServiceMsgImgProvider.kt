/*
 * Shows an image message sent by the service side in the online chat list, and opens a full
 * preview when the image is tapped. convert fills the row from the item's chat model and uses its
 * trimmed content as the image URL. onChildClick passes that same URL to an ImgPreviewPop shown
 * through XPopup. The init block registers the image id so that taps on it reach onChildClick.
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
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.unity.Unity

class ServiceMsgImgProvider constructor() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        addChildClickViewIds(R.id.mImg)
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_provider_service_img_msg_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel: ChatListBean? = item.mChatModel

        // Stores the row's current layout position on the chat model, or 0 when there is no
        // holder; a null model skips the write.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        helper
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, mChatModel?.content.orEmpty().trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages.orEmpty())

    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        // Only the image id opens a preview, and DebouncingUtils rejects quick repeat taps on the
        // same view, so a double tap opens one popup.
        if (view.id == R.id.mImg && DebouncingUtils.isValid(view)) {
            val mChatModel: ChatListBean? = data.mChatModel
            val pop = ImgPreviewPop(context)
            pop.imgUrl = mChatModel?.content.orEmpty().trim()
            // The width is the attached fragment's root view width; 70% of screen width is used
            // only when the adapter or fragment is null, e.g. 1080 px gives 756.
            val width = (adapter?.getAttachFragment()?.requireView()?.width ?: (Unity.onScreenWidth() * 0.7f).toInt())
            // Screen height minus 40dp, e.g. 2340 px minus 120 px at density 3 gives 2220, used as
            // both the cap and the fixed popup height.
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
