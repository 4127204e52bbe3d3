// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.interfaces

import android.view.View
import com.effective.android.panel.view.panel.IPanelView

/** Receiver of PanelSwitchHelper.Builder.addEditTextFocusChangeListener. */
class OnEditFocusChangeListenerBuilder {
    internal var focusChange: ((view: View?, hasFocus: Boolean) -> Unit)? = null

    fun onFocusChange(listener: (view: View?, hasFocus: Boolean) -> Unit) {
        focusChange = listener
    }
}

/** Receiver of PanelSwitchHelper.Builder.addViewClickListener: called before a trigger or the EditText acts on a click. */
class OnViewClickListenerBuilder {
    internal var clickBefore: ((view: View?) -> Unit)? = null

    fun onClickBefore(listener: (view: View?) -> Unit) {
        clickBefore = listener
    }
}

/** Receiver of PanelSwitchHelper.Builder.addKeyboardStateListener. */
class OnKeyboardStateListenerBuilder {
    internal var keyboardChange: ((visible: Boolean, height: Int) -> Unit)? = null

    fun onKeyboardChange(listener: (visible: Boolean, height: Int) -> Unit) {
        keyboardChange = listener
    }
}

/** Receiver of PanelSwitchHelper.Builder.addPanelChangeListener. */
class OnPanelChangeListenerBuilder {
    internal var keyboard: (() -> Unit)? = null
    internal var none: (() -> Unit)? = null
    internal var panel: ((panelView: IPanelView?) -> Unit)? = null
    internal var panelSizeChange: ((panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit)? = null

    /** The keyboard state was entered. */
    fun onKeyboard(listener: () -> Unit) {
        keyboard = listener
    }

    /** Neither keyboard nor panel shows any more. */
    fun onNone(listener: () -> Unit) {
        none = listener
    }

    /** A panel was shown. */
    fun onPanel(listener: (panelView: IPanelView?) -> Unit) {
        panel = listener
    }

    /** A panel got a new size; height 0 means it was hidden. */
    fun onPanelSizeChange(listener: (panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {
        panelSizeChange = listener
    }
}

/**
 * Receiver of PanelSwitchHelper.Builder.addContentScrollMeasurer: while a panel of height h pushes the
 * content up, the view with id getScrollViewId moves up only by getScrollDistance(h) (kept within 0..h).
 */
class ContentScrollMeasurerBuilder {
    internal var scrollDistance: ((defaultDistance: Int) -> Int)? = null
    internal var scrollViewId: (() -> Int)? = null

    fun getScrollDistance(measurer: (defaultDistance: Int) -> Int) {
        scrollDistance = measurer
    }

    fun getScrollViewId(measurer: () -> Int) {
        scrollViewId = measurer
    }
}
