// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Reads a reference attribute of the app (declared in its resources, e.g.
 * <declare-styleable name="PanelView"><attr name="panel_trigger" format="reference"/></declare-styleable>)
 * by name, so this stand-in needs no resources of its own. Gives View.NO_ID when absent.
 */
internal fun readIdAttr(context: Context, attrs: AttributeSet?, name: String): Int {
    if (attrs == null) return View.NO_ID
    val attr = context.resources.getIdentifier(name, "attr", context.packageName)
    if (attr == 0) return View.NO_ID
    val a = context.obtainStyledAttributes(attrs, intArrayOf(attr))
    try {
        return a.getResourceId(0, View.NO_ID)
    } finally {
        a.recycle()
    }
}
