/*
 * Pages of the album preview pager as plain ImageViews: the base fragment asks createPage for an
 * empty view and bindPage fills it for each AlbumFile, scaled to fit inside the page without
 * cropping.
 */
package rugby.flyer.cocole.album.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.utils.localUrl
import rugby.flyer.cocole.album.utils.videoLocalUrl

/**
 * Full-screen preview of the selected images, one per page.
 */
class AlbumPreviewFragment : AlbumBasePreviewFragment() {

    override fun createPage(parent: ViewGroup): View = ImageView(parent.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun bindPage(page: View, item: AlbumFile) {
        val image = page as ImageView
        // mediaType 2 gets a frame of the video at one second from videoLocalUrl; every other
        // value is loaded as an image.
        if (item.mediaType == 2) image.videoLocalUrl(item.path) else image.localUrl(item.path)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumPreviewFragment {
            val fragment = AlbumPreviewFragment()
            // An empty Bundle, so arguments is non-null from the start.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
