/*
 * Loads the album's media folders on a background thread and delivers them on the main thread.
 * getMediaList launches on Main in the caller's scope and switches to IO to read with the reader
 * that matches the bean's media type. It marks files from the bean's current selection as checked,
 * then returns to Main to call onResult. Any exception while reading yields an empty list instead.
 * One shared instance comes from getInstance.
 */
package rugby.flyer.cocole.album.media_reader.task

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rugby.flyer.cocole.album.bean.AlbumFolder
import rugby.flyer.cocole.album.bean.FunctionBean
import rugby.flyer.cocole.album.bean.FunctionVideoBean
import rugby.flyer.cocole.album.media_reader.AlbumMediaReader
import rugby.flyer.cocole.album.media_reader.AllMediaReader
import rugby.flyer.cocole.album.media_reader.ImageMediaReader
import rugby.flyer.cocole.album.media_reader.VideoMediaReader

/**
 * Reads the device's media off the main thread and hands the folders back on the main thread.
 * The reader follows the bean's media type; files already in the bean's selection come back
 * marked as checked.
 */
class MediaSuspendingTask private constructor() {

    fun getMediaList(
        scope: CoroutineScope,
        bean: FunctionBean?,
        onResult: (List<AlbumFolder>) -> Unit
    ) {
        // The coroutine belongs to the caller's scope, so cancelling that scope before the read
        // returns drops the result and onResult is not called.
        scope.launch(Dispatchers.Main) {
            val folders = withContext(Dispatchers.IO) {
                try {
                    val list = readerFor(bean).getAllMediaFile()
                    markChecked(list, bean)
                    list
                } catch (e: Exception) {
                    // No permission to read media or a failing provider: no folders.
                    Log.w(TAG, "getMediaList failed", e)
                    emptyList<AlbumFolder>()
                }
            }
            onResult(folders)
        }
    }

    /**
     * A null bean, or any other media type, falls through to AllMediaReader. A "video" bean that
     * is not a FunctionVideoBean reaches VideoMediaReader as null.
     */
    private fun readerFor(bean: FunctionBean?): AlbumMediaReader = when (bean?.mediaType) {
        "image" -> ImageMediaReader().withFunctionBean(bean)
        "video" -> VideoMediaReader().withFunctionBean(bean as? FunctionVideoBean)
        else -> AllMediaReader().withFunctionBean(bean)
    }

    private fun markChecked(folders: List<AlbumFolder>, bean: FunctionBean?) {
        // Files are matched by path. A null bean returns early, leaving the flags as the reader
        // set them.
        val checked = bean?.checkedFiles?.mapNotNull { it.path }?.toHashSet() ?: return
        // An empty selection leaves the flags unchanged rather than clearing them all.
        if (checked.isEmpty()) return
        // Every file is set either true or false, e.g. a selection of {a} checks a and unchecks b.
        folders.forEach { folder ->
            folder.albumFiles.forEach { it.isChecked = it.path in checked }
        }
    }

    companion object {
        private const val TAG = "MediaSuspendingTask"

        @Volatile
        private var instance: MediaSuspendingTask? = null

        @JvmStatic
        fun getInstance(): MediaSuspendingTask =
            instance ?: synchronized(this) {
                instance ?: MediaSuspendingTask().also { instance = it }
            }
    }
}
