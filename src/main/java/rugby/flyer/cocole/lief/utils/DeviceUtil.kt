package rugby.flyer.cocole.lief.utils

import android.content.Context
import java.util.UUID
import rugby.flyer.cocole.lief.models.UnitySp

object DeviceUtil {
    /** A random id made once per install and kept in UnitySp. */
    @JvmStatic
    fun getUUID(context: Context?): String {
        val saved = UnitySp.getUuid()
        if (!saved.isNullOrEmpty()) return saved
        return UUID.randomUUID().toString().also { UnitySp.setUuid(it) }
    }
}
