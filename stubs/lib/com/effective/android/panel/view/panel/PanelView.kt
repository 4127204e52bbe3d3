// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.effective.android.panel.view.readIdAttr

/**
 * One panel inside a [PanelContainer]; its children are the panel's content. The trigger view's id comes
 * from the app attribute panel_trigger (app:panel_trigger="@id/...") or [setTriggerViewId].
 */
open class PanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPanelView {

    private var triggerViewId: Int = readIdAttr(context, attrs, "panel_trigger")

    override val bindingTriggerViewId: Int
        get() = triggerViewId

    fun setTriggerViewId(id: Int) {
        triggerViewId = id
    }

    init {
        visibility = View.GONE
    }
}
