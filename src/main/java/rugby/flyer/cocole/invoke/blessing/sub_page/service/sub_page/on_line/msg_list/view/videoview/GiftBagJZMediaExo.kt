/*
 * Plays the Jzvd's current URL with a platform MediaPlayer that lives on a private HandlerThread,
 * and each prepare() first tears down the previous player and thread. Control calls are posted to
 * that thread's handler, so they run in order after preparation; the getters read the player
 * directly and fall back to false or 0 when it throws. Prepared, completion, error and size events
 * go back to the Jzvd.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.example.qiwan.video_player.jzvd.JZMediaInterface
import com.example.qiwan.video_player.jzvd.Jzvd

/**
 * The playing engine of GiftBagVideoPlayer. The name is the in-house one (it ran on ExoPlayer,
 * which no registry here serves); this one plays the data source's URL with the platform
 * MediaPlayer on its own thread and reports back to the Jzvd.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd) {

    /**
     * mediaPlayer, thread and handler are set together in prepare and cleared together in release;
     * while handler is null every posted command is dropped.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Kept so a surface that arrives before prepare's task runs is still attached to the new
     * player.
     */
    private var surface: Surface? = null

    override fun prepare() {
        // Releases the earlier player on its old thread before a new thread is started.
        release()
        val t = HandlerThread("GiftBagJZMediaExo").also { it.start() }
        thread = t
        handler = Handler(t.looper)
        handler?.post {
            try {
                val player = MediaPlayer()
                mediaPlayer = player
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                // Loops only when the data source says true; a null data source means no looping.
                player.isLooping = jzvd.jzDataSource?.looping == true
                player.setOnPreparedListener { jzvd.onPrepared() }
                player.setOnCompletionListener { jzvd.onCompletion() }
                player.setOnErrorListener { _, what, extra ->
                    jzvd.onError(what, extra)
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                player.setOnVideoSizeChangedListener { _, width, height ->
                    jzvd.onVideoSizeChanged(width, height)
                }
                // A null data source gives "", and any exception from here is reported below as
                // onError(MEDIA_ERROR_UNKNOWN, 0).
                player.setDataSource(jzvd.jzDataSource?.currentUrl.orEmpty())
                surface?.let { player.setSurface(it) }
                player.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
    }

    override fun start() {
        handler?.post { runCatching { mediaPlayer?.start() } }
    }

    override fun pause() {
        handler?.post { runCatching { mediaPlayer?.pause() } }
    }

    override fun isPlaying(): Boolean = runCatching { mediaPlayer?.isPlaying == true }.getOrDefault(false)

    override fun seekTo(timeMs: Long) {
        // The position is narrowed to Int milliseconds, the type MediaPlayer.seekTo takes.
        handler?.post { runCatching { mediaPlayer?.seekTo(timeMs.toInt()) } }
    }

    override fun release() {
        val player = mediaPlayer
        val t = thread
        mediaPlayer = null
        thread = null
        val h = handler
        handler = null
        // The release is queued behind pending commands, and quitSafely lets them finish first;
        // with no thread the caller releases directly.
        if (h != null && t != null) {
            h.post {
                runCatching { player?.release() }
                t.quitSafely()
            }
        } else {
            runCatching { player?.release() }
        }
    }

    /**
     * Runs on the caller's thread; a player in the wrong state yields 0.
     */
    override fun getCurrentPosition(): Long =
        runCatching { mediaPlayer?.currentPosition?.toLong() ?: 0L }.getOrDefault(0L)

    override fun getDuration(): Long =
        runCatching { mediaPlayer?.duration?.toLong() ?: 0L }.getOrDefault(0L)

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        handler?.post { runCatching { mediaPlayer?.setVolume(leftVolume, rightVolume) } }
    }

    override fun setSurface(surface: Surface?) {
        this.surface = surface
        handler?.post { runCatching { mediaPlayer?.setSurface(surface) } }
    }
}
