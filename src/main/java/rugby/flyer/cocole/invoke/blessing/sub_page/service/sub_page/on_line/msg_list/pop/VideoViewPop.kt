/*
 * Plays a looping network video in a bottom popup no taller than 70% of the screen. mVideoPath and
 * mVideoCoverPath must be set before creation, because onCreate reads both once. onCreate sets up
 * the player with the ExoPlayer-based engine, loads the cover into the poster view and starts
 * playback at once. Dismissing releases the players and hides the system bars again.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.netVideoUrl
import rugby.flyer.cocole.unity.Unity

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    var mVideoPath = ""
    var mVideoCoverPath = ""
    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null
    override fun getImplLayoutId(): Int {
        return R.layout.unity_service_video_view_pop
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View?>(R.id.mClose)?.setOnClickListener(this)
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)

        // Looping is set on the data source before setUp, so playback restarts at the end until
        // the popup closes.
        JZDataSource(mVideoPath).apply {
            looping = true
            mGiftBagVideoPlayer?.setUp(this, 0, GiftBagJZMediaExo::class.java)
        }
        mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
        mGiftBagVideoPlayer?.startVideo()
    }

    override fun getMaxHeight(): Int {
        return (Unity.onScreenHeight() * .7f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Releases every Jzvd player, so playback stops and does not go on after the popup has
        // gone.
        Jzvd.releaseAllVideos()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
}
