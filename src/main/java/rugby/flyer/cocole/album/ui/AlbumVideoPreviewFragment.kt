/*
 * Video pages of the album preview pager: each page is an AlbumVideoView bound to its AlbumFile
 * through convertItem. The base fragment's onPageActive calls switch playback on for the page that
 * becomes current and off for the one it leaves.
 */
package rugby.flyer.cocole.album.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.view.album_video_view.AlbumVideoView

/**
 * Full-screen preview of the selected videos: the current page plays, the others stop.
 */
open class AlbumVideoPreviewFragment : AlbumBasePreviewFragment() {

    override fun createPage(parent: ViewGroup): View = AlbumVideoView(parent.context)

    override fun bindPage(page: View, item: AlbumFile) {
        (page as AlbumVideoView).convertItem(item)
    }

    override fun onPageActive(page: View, position: Int, active: Boolean) {
        // A page of any other view type is ignored.
        val videoView = page as? AlbumVideoView ?: return
        if (active) videoView.setActive(page, position) else videoView.deactivate(page, position)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumVideoPreviewFragment {
            val fragment = AlbumVideoPreviewFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
