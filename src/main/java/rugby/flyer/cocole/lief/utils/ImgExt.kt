@file:JvmName("ImgExt")

package rugby.flyer.cocole.lief.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.Coil
import coil.decode.VideoFrameDecoder
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.videoFrameMillis
import rugby.flyer.cocole.lief.utils.context.MinaToContext

/** Video file endings whose first frames stand in for a picture. */
private val VIDEO_ENDINGS = listOf(".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi", ".m4v", ".ts", ".flv")

/** True when the address names a video file (by its ending, query ignored). */
fun isVideoUrl(url: String?): Boolean {
    val path = url?.substringBefore('?')?.lowercase() ?: return false
    return VIDEO_ENDINGS.any { path.endsWith(it) }
}

private fun ImgLoaderCallback?.asListener(): ImageRequest.Listener? {
    val callback = this ?: return null
    return object : ImageRequest.Listener {
        override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) = callback.onSuccess()
        override fun onError(request: ImageRequest, throwable: Throwable) =
            callback.onError(throwable as? Exception ?: Exception(throwable))
    }
}

/**
 * Loads a network (or local) image into the view with Coil, cross-fading it in. The callback
 * hears whether the load worked; a blank address fails at once.
 */
@JvmOverloads
fun ImageView.netUrl(url: String?, callback: ImgLoaderCallback? = null, @DrawableRes placeholder: Int = 0) {
    if (url.isNullOrBlank()) {
        if (placeholder != 0) setImageResource(placeholder) else setImageDrawable(null)
        callback?.onError(IllegalArgumentException("empty image url"))
        return
    }
    load(url.trim()) {
        crossfade(true)
        if (placeholder != 0) {
            placeholder(placeholder)
            error(placeholder)
        }
        callback.asListener()?.let { listener(it) }
    }
}

/** Shows a frame (at one second) of the video at the address, network or local. */
fun ImageView.netVideoUrl(url: String?) {
    if (url.isNullOrBlank()) {
        setImageDrawable(null)
        return
    }
    load(url.trim()) {
        decoder(VideoFrameDecoder(context))
        videoFrameMillis(1000)
        crossfade(true)
    }
}

/** Fetches the image into Coil's memory and disk caches ahead of use, without showing it. */
fun onCacheImg(url: String?) {
    if (url.isNullOrBlank()) return
    val context = MinaToContext.getContext()
    val request = ImageRequest.Builder(context).data(url.trim()).build()
    Coil.imageLoader(context).enqueue(request)
}
