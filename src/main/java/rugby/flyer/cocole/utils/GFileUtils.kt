/*
 * Opens a file in whichever app handles its type by wrapping it in a content URI with a MIME type
 * and starting a view intent from the shared application context.
 */
package rugby.flyer.cocole.utils

import android.content.Intent
import java.io.File
import rugby.flyer.cocole.album.provider.FileProviderHelper
import rugby.flyer.cocole.lief.utils.FileUtil
import rugby.flyer.cocole.unity.Unity

object GFileUtils {

    fun openFile(mFile: File){
        val formFileUri = FileProviderHelper.getFormFileUri(mFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Needed because the intent is started from an application context rather than an
            // activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the receiving app read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val mime = FileUtil.getMIMEType(mFile)
            setDataAndType(formFileUri,mime)
        }
        Unity.context.startActivity(intent)
    }

}
