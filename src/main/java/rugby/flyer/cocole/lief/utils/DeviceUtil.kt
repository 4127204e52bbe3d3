package rugby.flyer.cocole.lief.utils

import android.content.Context
import rugby.flyer.cocole.utils.KKUtil

object DeviceUtil {
    /** The device id that KKUtil makes once and keeps in UnitySp. */
    @JvmStatic
    fun getUUID(context: Context?): String = KKUtil.getUUID(context)
}
