package rugby.flyer.cocole.album.utils

import android.widget.ImageView
import androidx.annotation.IdRes
import coil.load
import coil.request.videoFrameMillis
import java.io.File
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder

/**
 * Image helpers for the album: they load files on this device with Coil (the app's ImageLoader,
 * which also decodes video frames). A null, blank or "#" path shows the placeholder.
 */
private fun String?.toLocalFile(): File? =
    if (this.isNullOrBlank() || this == "#") null else File(this)

/** Shows a local image file. */
fun ImageView.localUrl(path: String?) {
    val file = path.toLocalFile()
    if (file == null) {
        setImageResource(R.drawable.unity_album_placeholder)
        return
    }
    load(file) {
        crossfade(true)
        placeholder(R.drawable.unity_album_placeholder)
        error(R.drawable.unity_album_placeholder)
    }
}

/** Shows a frame (at one second) of a local video file. */
fun ImageView.videoLocalUrl(path: String?) {
    val file = path.toLocalFile()
    if (file == null) {
        setImageResource(R.drawable.unity_album_placeholder)
        return
    }
    load(file) {
        videoFrameMillis(1000)
        crossfade(true)
        placeholder(R.drawable.unity_album_placeholder)
        error(R.drawable.unity_album_placeholder)
    }
}

fun RecyclerViewHolder.setImageLocalUrl(@IdRes id: Int, path: String?): RecyclerViewHolder {
    getView<ImageView>(id).localUrl(path)
    return this
}

fun RecyclerViewHolder.setVideoLocalUrl(@IdRes id: Int, path: String?): RecyclerViewHolder {
    getView<ImageView>(id).videoLocalUrl(path)
    return this
}
