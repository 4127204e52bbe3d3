@file:JvmName("ViewExt")

package rugby.flyer.cocole.lief.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import rugby.flyer.cocole.lief.utils.context.MinaToContext

/** Fade duration of the alpha show/hide helpers, in milliseconds. */
private const val ALPHA_DURATION = 250L

/**
 * Text shown to the user. The strings come from the SDK's own resources, which are already in the
 * device language, so the text is returned as it is (trimmed of surrounding blanks); null gives "".
 */
@JvmName("trText")
fun String?.tr(): String = this?.trim() ?: ""

/** Same as [String.tr] for a plain call. */
fun tr(text: String?): String = text.tr()

/** The SDK string resource, ready to show. */
fun tr(@StringRes resId: Int): String = MinaToContext.getContext().getString(resId).tr()

/** The activity behind a context, unwrapping context wrappers; null when there is none. */
fun Context?.findActivity(): Activity? {
    var ctx = this
    while (ctx != null) {
        if (ctx is Activity) return ctx
        ctx = if (ctx is ContextWrapper) ctx.baseContext else null
    }
    return null
}

/**
 * Immersive full screen for the activity behind the context: status and navigation bars hidden,
 * shown again only transiently by a swipe. Contexts without an activity are left alone.
 */
@Suppress("DEPRECATION")
@JvmName("hideSysUIOf")
fun Context?.hideSysUI() {
    val activity = findActivity() ?: return
    val decor = activity.window?.decorView ?: return
    decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

/** Plain-call form of [Context.hideSysUI]. */
fun hideSysUI(context: Context?) = context.hideSysUI()

/** Fades the view in and leaves it VISIBLE. */
@JvmName("visibleAlphaAnimationOf")
fun View?.visibleAlphaAnimation() {
    val view = this ?: return
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }
    view.animate().alpha(1f).setDuration(ALPHA_DURATION).setListener(null).start()
}

/** Fades the view out and leaves it GONE. */
@JvmName("goneAlphaAnimationOf")
fun View?.goneAlphaAnimation() {
    val view = this ?: return
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) {
        view.visibility = View.GONE
        return
    }
    view.animate().alpha(0f).setDuration(ALPHA_DURATION).withEndAction {
        view.visibility = View.GONE
        view.alpha = 1f
    }.start()
}

/** Plain-call form of [View.visibleAlphaAnimation]. */
fun visibleAlphaAnimation(view: View?) = view.visibleAlphaAnimation()

/** Plain-call form of [View.goneAlphaAnimation]. */
fun goneAlphaAnimation(view: View?) = view.goneAlphaAnimation()

/** Slides the view in from the left edge while fading it in, and leaves it VISIBLE. */
fun View?.visibleFromLeftAnimation() {
    val view = this ?: return
    view.animate().cancel()
    val distance = if (view.width > 0) view.width.toFloat() else view.resources.displayMetrics.widthPixels / 3f
    view.translationX = -distance
    view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().translationX(0f).alpha(1f).setDuration(ALPHA_DURATION).setListener(null).start()
}

/** Inflates a layout with this group as parent; attached to it when [attachToRoot] is true. */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
