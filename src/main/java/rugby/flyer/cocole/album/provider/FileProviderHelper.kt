package rugby.flyer.cocole.album.provider

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import rugby.flyer.cocole.album.global.AlbumAppGlobals

/**
 * Turns a file into a content:// Uri served by [AlbumFileProvider], so other apps can be granted
 * read access to it (before Android 7 a plain file:// Uri is used).
 */
object FileProviderHelper {

    private const val AUTHORITY_SUFFIX = ".unity.album.fileprovider"

    /** The authority declared for [AlbumFileProvider] in the manifest. */
    @JvmStatic
    fun getAuthority(context: Context): String = try {
        context.packageManager.getProviderInfo(
            ComponentName(context, AlbumFileProvider::class.java), 0
        ).authority
    } catch (e: Exception) {
        context.packageName + AUTHORITY_SUFFIX
    }

    @JvmStatic
    fun getFormFileUri(file: File): Uri {
        val context: Context = AlbumAppGlobals.getContext()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, getAuthority(context), file)
        } else {
            Uri.fromFile(file)
        }
    }
}
