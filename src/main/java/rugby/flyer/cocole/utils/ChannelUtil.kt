package rugby.flyer.cocole.utils

import android.content.Context
import rugby.flyer.cocole.lief.utils.AppInfo

/**
 * The promotion channel this copy of the game was packed for, sent as "inv" with the login and
 * register requests: the game channel (AppInfo.gameChanel).
 */
object ChannelUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = AppInfo.gameChanel(context)
}
