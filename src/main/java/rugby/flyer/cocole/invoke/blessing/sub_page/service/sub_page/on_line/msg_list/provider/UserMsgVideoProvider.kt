/*
 * Binds a chat row for a user video message and opens a full-screen video popup when its thumbnail
 * is tapped. Rows whose type matches UserVideoBean's item type use this provider. convert fills
 * the row from the item's chat model and stores the row position on that model. onChildClick only
 * receives thumbnail taps because init registers mVideo.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.unity.Unity

class UserMsgVideoProvider: SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    override fun getItemViewType(): Int {
        return UserVideoBean.onItemType()
    }
    override fun getLayoutId(): Int {
        return R.layout.unity_provider_user_video
    }
    /**
     * Without this registration onChildClick is never called for the thumbnail.
     */
    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Falls back to position 0 when no holder is passed.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        helper
            ?.setText(R.id.mTime, mChatModel?.getDateStr())
            ?.setText(R.id.mReadingStatus,mChatModel?.isReadContent)
            ?.setImageNetUrlNor(R.id.mVideo,(mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar,mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder,
                              view: View,
                              data: OnLineMsgBean,
                              position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mVideo) {
            val fragment = adapter?.getAttachFragment()
            // Debouncing drops rapid repeated taps. Without an attached fragment there is no width
            // to size the popup, so nothing is shown.
            if (!DebouncingUtils.isValid(view) || null == fragment) return

            val width: Int = fragment.requireView().width
            val screenHeight: Int = Unity.onScreenHeight()

            val pop = VideoViewPop(context)

            val mChatModel = data.mChatModel

            pop.mVideoCoverPath = (mChatModel?.video?:"").trim()
            // The cover and playback path both take the trimmed video value, which is empty when
            // missing.
            pop.mVideoPath = (mChatModel?.video?:"").trim()

            // The popup is no wider than the fragment's view and fills the screen height, with no
            // status or navigation bar.
            XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(width)
                .maxHeight(screenHeight)
                .popupHeight(screenHeight)
                .asCustom(pop)
                .show()
        }
    }
}
