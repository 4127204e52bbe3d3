/*
 * Shows a video message from the service side and plays it in a popup when the thumbnail is
 * tapped. convert shows the trimmed content field as the thumbnail image. onChildClick reads the
 * separate video field for the VideoViewPop that it opens through XPopup. The init block registers
 * the thumbnail id so that its taps reach onChildClick.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.unity.Unity

class ServiceMsgVideoProvider constructor() : SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    
    init {
        addChildClickViewIds(R.id.mVideo)
    }
    
    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.unity_provider_service_video_bean
    }
    
    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel: ChatListBean? = item.mChatModel

        // Records the row's layout position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        // The trimmed content is used only as the thumbnail URL; playback reads the video field
        // instead.
        val msg = mChatModel?.content.orEmpty().trim()

        helper
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, msg)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages.orEmpty())
        
        
    }
    
    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mVideo) {
            val fragment = adapter?.getAttachFragment()
            // There is no size fallback here as in the image providers: with no attached fragment,
            // or on a debounced repeat tap, the tap does nothing.
            if (DebouncingUtils.isValid(view) && fragment != null) {
                val width            = fragment.requireView().width
                // The popup spans the fragment's root view width and the full screen height, with
                // no margin taken off either.
                val height           = Unity.onScreenHeight()
                val mVideoViewPop    = VideoViewPop(context)
                val mChatModel: ChatListBean? = data.mChatModel
                // The cover path and the playback path both take the same trimmed video field.
                mVideoViewPop.mVideoCoverPath = mChatModel?.video.orEmpty().trim()
                mVideoViewPop.mVideoPath = mChatModel?.video.orEmpty().trim()
                XPopup
                    .Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height)
                    .popupHeight(height)
                    .asCustom(mVideoViewPop)
                    .show()
            }
        }
    }
}
