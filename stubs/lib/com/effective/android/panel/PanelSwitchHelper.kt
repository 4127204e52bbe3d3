// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.effective.android.panel.interfaces.ContentScrollMeasurerBuilder
import com.effective.android.panel.interfaces.OnEditFocusChangeListenerBuilder
import com.effective.android.panel.interfaces.OnKeyboardStateListenerBuilder
import com.effective.android.panel.interfaces.OnPanelChangeListenerBuilder
import com.effective.android.panel.interfaces.OnViewClickListenerBuilder
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.content.ContentContainer
import com.effective.android.panel.view.panel.PanelContainer
import com.effective.android.panel.view.panel.PanelView

/**
 * Switches a fragment's input area between nothing, the soft keyboard (for the EditText of its
 * [ContentContainer]) and one of the [PanelView]s in its [PanelContainer]. Clicking a panel's trigger view
 * shows that panel (or, if it already shows, the keyboard); clicking or focusing the EditText shows the
 * keyboard. The views are looked up in the fragment's view when first needed.
 */
class PanelSwitchHelper private constructor(builder: Builder) {
    private val fragment = builder.fragment
    private val scrollOutside = builder.scrollOutside
    private val focusListeners = builder.focusListeners.toList()
    private val clickListeners = builder.clickListeners.toList()
    private val keyboardListeners = builder.keyboardListeners.toList()
    private val panelListeners = builder.panelListeners.toList()
    private val scrollMeasurers = builder.scrollMeasurers.toList()

    private var root: View? = null
    private var switchLayout: PanelSwitchLayout? = null
    private var panelContainer: PanelContainer? = null
    private var editText: EditText? = null
    private var panels: List<PanelView> = emptyList()

    private var state = STATE_NONE
    private var currentPanel: PanelView? = null
    private var currentPanelHeight = 0
    private var keyboardVisible = false
    private var imeSeenVisible = false
    private var keyboardHeight = 0
    private var switching = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    fun isKeyboardState() = state == STATE_KEYBOARD

    fun isPanelState() = state == STATE_PANEL

    fun isResetState() = state == STATE_NONE

    /** Closes an open keyboard or panel; true if there was one (so a back press is used up). */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (state == STATE_NONE && !keyboardVisible) return false
        resetState()
        return true
    }

    /** Hides the panel and shows the soft keyboard for the EditText. */
    fun toKeyboardState() {
        bind()
        if (state == STATE_PANEL) hidePanel()
        state = STATE_KEYBOARD
        editText?.let {
            switching = true
            it.requestFocus()
            switching = false
            imm(it.context).showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
        setKeyboardVisible(true, keyboardHeight)
        panelListeners.forEach { it.keyboard?.invoke() }
    }

    /** Hides the keyboard and shows the panel whose trigger view has [triggerViewId]. */
    fun toPanelState(triggerViewId: Int) {
        bind()
        val panel = panels.firstOrNull { it.bindingTriggerViewId == triggerViewId } ?: return
        if (state == STATE_PANEL && currentPanel === panel) return
        hideKeyboard()
        if (currentPanel != null) hidePanel()
        state = STATE_PANEL
        showPanel(panel)
    }

    /** Hides both the keyboard and any panel. */
    fun resetState() {
        bind()
        hideKeyboard()
        hidePanel()
        editText?.let {
            switching = true
            it.clearFocus()
            switching = false
        }
        if (state != STATE_NONE) {
            state = STATE_NONE
            panelListeners.forEach { it.none?.invoke() }
        }
    }

    // ---------------------------------------------------------------- views

    /** (Re)binds to the fragment's current view. */
    private fun bind() {
        val view = fragment.view ?: return
        if (view === root) return
        root?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        root = view
        switchLayout = find(view, PanelSwitchLayout::class.java)
        panelContainer = find(view, PanelContainer::class.java)
        val content = find(view, ContentContainer::class.java)
        editText = content?.editViewId?.takeIf { it != View.NO_ID }?.let { view.findViewById<EditText>(it) }
            ?: find(content ?: view, EditText::class.java)
        panels = panelContainer?.panels ?: emptyList()
        state = STATE_NONE
        currentPanel = null
        for (panel in panels) {
            val trigger = view.findViewById<View>(panel.bindingTriggerViewId.takeIf { it != View.NO_ID } ?: continue) ?: continue
            trigger.setOnClickListener { v ->
                clickListeners.forEach { it.clickBefore?.invoke(v) }
                if (state == STATE_PANEL && currentPanel === panel) toKeyboardState() else toPanelState(panel.bindingTriggerViewId)
            }
        }
        editText?.let { edit ->
            edit.setOnFocusChangeListener { v, hasFocus ->
                focusListeners.forEach { it.focusChange?.invoke(v, hasFocus) }
                if (hasFocus && !switching && state != STATE_KEYBOARD) toKeyboardState()
            }
            edit.setOnClickListener { v ->
                clickListeners.forEach { it.clickBefore?.invoke(v) }
                if (state != STATE_KEYBOARD) toKeyboardState()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun showPanel(panel: PanelView) {
        val context = panel.context
        val height = if (keyboardHeight > 0) keyboardHeight
        else (DEFAULT_PANEL_HEIGHT_DP * context.resources.displayMetrics.density).toInt()
        val container = panelContainer ?: return
        container.showPanel(panel)
        val sl = switchLayout
        if (sl != null) {
            sl.setPanelHeight(height, scrollOutside)
        } else {
            container.layoutParams = container.layoutParams?.apply { this.height = height }
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
        applyScrollMeasurers(if (sl != null && scrollOutside) height else 0)
        currentPanel = panel
        currentPanelHeight = height
        val width = container.width.takeIf { it > 0 } ?: root?.width ?: 0
        panelListeners.forEach { it.panel?.invoke(panel) }
        panelListeners.forEach { it.panelSizeChange?.invoke(panel, portrait(context), width, 0, width, height) }
    }

    private fun hidePanel() {
        val panel = currentPanel ?: return
        val oldHeight = currentPanelHeight
        currentPanel = null
        currentPanelHeight = 0
        panelContainer?.showPanel(null)
        switchLayout?.setPanelHeight(0, scrollOutside)
        applyScrollMeasurers(0)
        val width = panelContainer?.width ?: 0
        panelListeners.forEach { it.panelSizeChange?.invoke(panel, portrait(panel.context), width, oldHeight, width, 0) }
    }

    /** With the content pushed up by [pushed] px, each measured view is moved back down to go up only by its distance. */
    private fun applyScrollMeasurers(pushed: Int) {
        val view = root ?: return
        for (m in scrollMeasurers) {
            val id = m.scrollViewId?.invoke() ?: continue
            val target = view.findViewById<View>(id) ?: continue
            val distance = (m.scrollDistance?.invoke(pushed) ?: pushed).coerceIn(0, pushed)
            target.translationY = (pushed - distance).toFloat()
        }
    }

    private fun hideKeyboard() {
        val view = editText ?: root ?: return
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
        setKeyboardVisible(false, 0)
    }

    private fun setKeyboardVisible(visible: Boolean, height: Int) {
        if (visible == keyboardVisible) return
        keyboardVisible = visible
        keyboardListeners.forEach { it.keyboardChange?.invoke(visible, height) }
    }

    /** Follows the real keyboard through the window insets (the user may open or close it himself). */
    private fun checkKeyboard() {
        val view = root ?: return
        val insets = ViewCompat.getRootWindowInsets(view) ?: return
        val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val height = (insets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom).coerceAtLeast(0)
        if (visible && height > 0) keyboardHeight = height
        val wasSeen = imeSeenVisible
        imeSeenVisible = visible
        if (visible) {
            setKeyboardVisible(true, height)
            if (state != STATE_KEYBOARD) {
                if (state == STATE_PANEL) hidePanel()
                state = STATE_KEYBOARD
                panelListeners.forEach { it.keyboard?.invoke() }
            }
        } else if (wasSeen) {
            setKeyboardVisible(false, 0)
            if (state == STATE_KEYBOARD) {
                state = STATE_NONE
                panelListeners.forEach { it.none?.invoke() }
            }
        }
    }

    private fun imm(context: Context) = context.getSystemService(InputMethodManager::class.java)

    private fun portrait(context: Context) =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    class Builder(internal val fragment: Fragment) {
        internal var scrollOutside = true
        internal val focusListeners = ArrayList<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = ArrayList<OnViewClickListenerBuilder>()
        internal val keyboardListeners = ArrayList<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = ArrayList<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = ArrayList<ContentScrollMeasurerBuilder>()

        /** True: the content moves up (partly out of view) over an open panel; false: it shrinks instead. */
        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focusListeners.add(OnEditFocusChangeListenerBuilder().apply(block)) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { clickListeners.add(OnViewClickListenerBuilder().apply(block)) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardListeners.add(OnKeyboardStateListenerBuilder().apply(block)) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelListeners.add(OnPanelChangeListenerBuilder().apply(block)) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { scrollMeasurers.add(ContentScrollMeasurerBuilder().apply(block)) }

        /** Makes the helper; it binds to the fragment's view now if there is one, else on first use. */
        fun build(): PanelSwitchHelper = PanelSwitchHelper(this).also { it.bind() }
    }

    private companion object {
        const val STATE_NONE = 0
        const val STATE_KEYBOARD = 1
        const val STATE_PANEL = 2
        const val DEFAULT_PANEL_HEIGHT_DP = 260
    }
}

/** First view of [type] in the tree under [view], itself included. */
private fun <T : View> find(view: View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
    }
    return null
}
