package rugby.flyer.cocole.lief.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import rugby.flyer.cocole.lief.views.toasty.Toasty

/**
 * The SDK's toasts: plain information, a hint on a screen and the login tips.
 */
object ToastView {

    @JvmStatic
    fun toastInfo(context: Context?, message: String?) {
        if (context == null || message.isNullOrEmpty()) return
        Toasty.info(context, message)
    }

    @JvmStatic
    fun toastHint(activity: Activity, message: String?) = toastInfo(activity, message)

    @JvmStatic
    fun toastUserInfo(activity: Activity, tips: String?) {
        if (tips.isNullOrEmpty()) return
        Toasty.info(activity, tips, Toast.LENGTH_LONG)
    }
}
