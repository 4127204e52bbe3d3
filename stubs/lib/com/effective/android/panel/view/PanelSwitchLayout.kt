// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry serves: only the members this SDK calls.
package com.effective.android.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.effective.android.panel.view.panel.PanelContainer

/**
 * Lays out its content child over its whole height and its [PanelContainer] just below it. While a panel of
 * height h shows, either both move up by h (content scrolls outside) or the content shrinks by h.
 */
open class PanelSwitchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var panelHeight = 0
    private var scrollOutside = true

    internal fun setPanelHeight(height: Int, contentScrollOutside: Boolean) {
        panelHeight = height
        scrollOutside = contentScrollOutside
        requestLayout()
        applyTranslation()
    }

    private fun panelContainer(): PanelContainer? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it is PanelContainer } as PanelContainer?

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        val h = measuredHeight
        val panel = panelContainer()
        val contentHeight = if (scrollOutside) h else (h - panelHeight).coerceAtLeast(0)
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility == View.GONE) continue
            val height = if (c === panel) panelHeight else contentHeight
            c.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        val panel = panelContainer()
        val contentHeight = if (scrollOutside) h else (h - panelHeight).coerceAtLeast(0)
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility == View.GONE) continue
            if (c === panel) c.layout(0, contentHeight, w, contentHeight + panelHeight)
            else c.layout(0, 0, w, contentHeight)
        }
        applyTranslation()
    }

    private fun applyTranslation() {
        val dy = if (scrollOutside) -panelHeight.toFloat() else 0f
        for (i in 0 until childCount) getChildAt(i).translationY = dy
    }
}
