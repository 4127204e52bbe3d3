package rugby.flyer.cocole.lief.utils

import android.content.Context
import com.blankj.utilcode.util.MetaDataUtils

object AppInfo {
    /** The distribution channel, from the app's meta-data unity_channel. */
    @JvmStatic
    fun gameChanel(context: Context): String = MetaDataUtils.getMetaDataInApp("unity_channel") ?: ""

    /** The game app's version name. */
    @JvmStatic
    fun gameVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
