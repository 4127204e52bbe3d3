// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view.content

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.effective.android.panel.view.readIdAttr

/**
 * The content above the panels (message list, input bar). Its EditText is the one with the id given by
 * the app attribute edit_view (app:edit_view="@id/..."), or else the first EditText inside it.
 */
open class ContentContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var editViewId: Int = readIdAttr(context, attrs, "edit_view")
}
