/*
 * Wraps one activity; with(activity).init() lets that activity's content lay out beneath a
 * transparent status bar.
 */
package rugby.flyer.cocole.lief.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Lets an SDK screen draw under a transparent status bar.
 */
class StatusBarUtil private constructor(private val activity: Activity) {

    fun init() {
        val window = activity.window
        // The transparent colour only takes effect once the translucent flag is cleared and the
        // window draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = StatusBarUtil(activity)
    }
}
