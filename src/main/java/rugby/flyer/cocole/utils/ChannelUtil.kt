package rugby.flyer.cocole.utils

import android.content.Context
import android.util.Log
import java.util.zip.ZipFile
import rugby.flyer.cocole.lief.utils.AppInfo

/**
 * The promotion channel this copy of the game was packed for, sent as "inv" with the login and
 * register requests.
 *
 * A channel-packed APK carries an empty entry "META-INF/channel_<name>" (added after signing); its
 * <name> is the channel. An APK without one falls back to the game channel (AppInfo.gameChanel).
 * The APK is read once per process.
 */
object ChannelUtil {
    private const val TAG = "ChannelUtil"
    private const val CHANNEL_PREFIX = "META-INF/channel_"

    @Volatile
    private var mChannel: String? = null

    @Volatile
    private var mRead = false

    @JvmStatic
    fun getChannel(context: Context): String? {
        if (!mRead) {
            synchronized(this) {
                if (!mRead) {
                    mChannel = readApkChannel(context) ?: AppInfo.gameChanel(context)
                    mRead = true
                }
            }
        }
        return mChannel
    }

    private fun readApkChannel(context: Context): String? {
        val apk = context.applicationInfo?.sourceDir ?: return null
        return try {
            ZipFile(apk).use { zip ->
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val name = entries.nextElement().name
                    if (name.startsWith(CHANNEL_PREFIX) && name.length > CHANNEL_PREFIX.length) {
                        return@use name.substring(CHANNEL_PREFIX.length)
                    }
                }
                null
            }
        } catch (e: Exception) {
            Log.d(TAG, "no channel entry in $apk: ${e.message}")
            null
        }
    }
}
