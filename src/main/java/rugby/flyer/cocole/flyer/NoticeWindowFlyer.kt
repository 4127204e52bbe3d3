/*
 * Floating notice panel that inflates a notice layout, shows HTML-formatted text and lets a caller
 * react to its close button.
 */
package rugby.flyer.cocole.flyer

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import rugby.flyer.cocole.R

class NoticeWindowFlyer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WindowFlyerView(context, attrs, defStyle) {
    private var hintTv : TextView ? = null
    init {
        inflate(context, R.layout.unity_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    /**
     * The string is parsed as HTML, so tags render as styling and plain angle brackets in the text
     * must be escaped.
     */
    fun setContent(content : String){
        hintTv?.text = Html.fromHtml(content)
    }
    /**
     * Each call replaces the button's click listener; passing null leaves a listener that does
     * nothing on tap.
     */
    fun onCloseView(callbacks:(()->Unit)?){
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }
}
