// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Holds the [PanelView]s; at most one is visible, and the container is gone while none is. */
open class PanelContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        visibility = View.GONE
    }

    val panels: List<PanelView>
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<PanelView>()

    /** Shows [panel] alone, or hides the container when it is null. */
    fun showPanel(panel: PanelView?) {
        for (p in panels) p.visibility = if (p === panel) View.VISIBLE else View.GONE
        visibility = if (panel == null) View.GONE else View.VISIBLE
    }
}
