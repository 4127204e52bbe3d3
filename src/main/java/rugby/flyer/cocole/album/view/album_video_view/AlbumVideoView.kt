/*
 * Shows one album video as a list cell. Binding an item loads its cover image, and playback of the
 * stored path starts only when the list marks the cell active and stops when it is deactivated.
 * convertItem must run before setActive, or activation has no path and only records the state. As
 * an animator listener it hides whichever view finishes animating.
 */
package rugby.flyer.cocole.album.view.album_video_view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.ViewPropertyAnimatorListener
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.utils.videoLocalUrl
import rugby.flyer.cocole.album.utils.videolist.visibility.items.ListItem
import rugby.flyer.cocole.album.utils.videolist.widget.TextureVideoView
import rugby.flyer.cocole.lief.utils.inflate
import rugby.flyer.cocole.lief.utils.netVideoUrl

class AlbumVideoView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), ListItem, ViewPropertyAnimatorListener {

    /**
     * These views are looked up lazily, so they resolve only after init has inflated the layout
     * into this frame.
     */
    private val videoView by lazy { findViewById<TextureVideoView>(R.id.video_view) }
    private val mVideoCover: ImageView by lazy { findViewById(R.id.mVideoCover) }
    private val mVideoProgress: ProgressBar by lazy { findViewById(R.id.video_progress) }
    private var videoState = STATE_IDLE
    private var videoLocalPath: String? = null

    init {
        inflate(R.layout.unity_album_video_view, true)
        // The video surface starts fully transparent.
        videoView.alpha = 0f
    }

    /**
     * Runs on every rebind, so a recycled cell stops the previous item's playback and drops its
     * path before it takes a new one.
     */
    private fun reset() {
        videoState = STATE_IDLE
        videoView.stop()
        videoLocalPath = null
    }

    override fun setActive(newActiveView: View, newActiveViewPosition: Int) {
        if (SHOW_LOGS) Log.i(TAG, "setActive $newActiveViewPosition path $videoLocalPath")
        videoState = STATE_ACTIVED
        // If the cell was never bound, or was reset, activation only changes the state and plays
        // nothing.
        videoLocalPath?.let {
            videoView.setVideoPath(it)
            videoView.start()
        }
    }

    override fun deactivate(currentView: View, position: Int) {
        if (SHOW_LOGS) Log.w(TAG, "deactivate $position")
        videoState = STATE_DEACTIVED
        videoView.stop()
    }

    override fun onAnimationStart(view: View) = Unit
    override fun onAnimationEnd(view: View) {
        // Hides the view once its animation finishes. A cancelled animation leaves the view
        // visible.
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(view: View) = Unit

    fun convertItem(item: AlbumFile) {
        reset()
        videoLocalPath = item.path
        Log.d(TAG, "convertItem: path ${item.path}")
        // Local files and remote URLs use different cover loaders, chosen by where the item comes
        // from.
        if (item.isFromLocal()) {
            mVideoCover.videoLocalUrl(item.path)
        } else {
            mVideoCover.netVideoUrl(item.path)
        }
    }

    companion object {
        private const val TAG = "AlbumVideoView"
        private const val STATE_IDLE = 0
        private const val STATE_ACTIVED = 1
        private const val STATE_DEACTIVED = 2

        private const val SHOW_LOGS = true
    }
}
