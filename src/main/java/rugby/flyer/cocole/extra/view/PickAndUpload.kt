package rugby.flyer.cocole.extra.view

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.impl.AnAlbumSource
import rugby.flyer.cocole.lief.unity.UnityFragment

/**
 * What FileImageView and FileVideoView do on a tap: open the album from the attached fragment,
 * upload what was picked, toast a failure and hand back the addresses gathered.
 */
internal fun View.pickAndUpload(
    attachFragment: Fragment?,
    album: () -> AnAlbumSource<*>,
    onShowLoading: () -> Unit,
    onResult: (MutableList<String>) -> Unit
) {
    val fragment = attachFragment as? UnityFragment ?: return
    val source = album()
    source.onSuccess { files ->
        val paths = files.mapNotNull { it.path }
        if (paths.isEmpty()) return@onSuccess
        onShowLoading()
        MediaUploader.upload(paths) { urls, error ->
            if (error != null) {
                Toast.makeText(context, context.getString(R.string.unity_album_upload_failed), Toast.LENGTH_SHORT).show()
            }
            onResult(urls)
        }
    }
    source.execute(fragment)
}
