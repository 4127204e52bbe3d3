// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view.panel

/** A panel that opens when the view with id [bindingTriggerViewId] is clicked. */
interface IPanelView {
    val bindingTriggerViewId: Int
}
