/*
 * Builds and shows a text toast whose colours, padding, alignment and queueing come from one
 * shared Config object read on every call. info() makes a rounded TextView, cancels the previous
 * toast when queueing is off, shows the new toast and returns it. Config's setters return the same
 * instance so they chain, and a colour resource of 0 keeps the platform default.
 */
package rugby.flyer.cocole.lief.views.toasty

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * The SDK's styled toast; Config sets its colours once at start.
 */
object Toasty {

    /**
     * The last toast shown; the next info() cancels it only when allowQueue is false.
     */
    private var current: Toast? = null

    @JvmStatic
    fun info(context: Context, message: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast {
        val config = Config.getInstance()
        val text = TextView(context).apply {
            text = message ?: ""
            if (config.infoTextColor != 0) setTextColor(ContextCompat.getColor(context, config.infoTextColor))
            // 12 dp in pixels, e.g. 36 px at density 3; the sides get twice that and the corners
            // use it as radius.
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            gravity = if (config.rtl) Gravity.END else Gravity.START
            background = GradientDrawable().apply {
                cornerRadius = pad.toFloat()
                if (config.infoBgColor != 0) setColor(ContextCompat.getColor(context, config.infoBgColor))
            }
        }
        if (!config.allowQueue) current?.cancel()
        @Suppress("DEPRECATION")
        return Toast(context).apply {
            view = text
            this.duration = duration
            current = this
            show()
        }
    }

    class Config private constructor() {
        internal var tintIcon = false
        internal var allowQueue = true
        internal var rtl = false
        internal var infoTextColor = 0
        internal var infoBgColor = 0

        fun tintIcon(tint: Boolean) = apply { tintIcon = tint }
        fun allowQueue(allow: Boolean) = apply { allowQueue = allow }
        fun setRTL(rtl: Boolean) = apply { this.rtl = rtl }
        fun setInfoTextColor(colorRes: Int) = apply { infoTextColor = colorRes }
        fun setInfoBgColor(colorRes: Int) = apply { infoBgColor = colorRes }
        /** Ends the chain; the settings take effect at once. */
        fun apply() {}

        companion object {
            private val instance = Config()

            @JvmStatic
            fun getInstance(): Config = instance
        }
    }
}
