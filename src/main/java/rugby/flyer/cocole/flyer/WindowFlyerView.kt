/*
 * Base FrameLayout for floating views, giving subclasses two empty hooks: onInvalidate for side
 * and press changes, and clickFloat for taps.
 */
package rugby.flyer.cocole.flyer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class WindowFlyerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {

    }

    open fun clickFloat() {

    }
}
