/*
 * Shows a payment web page inside a panel headed by the app's icon and name, with a back button.
 * Chained setters store the URL, referer, pay type and half-width flag. initView then builds a
 * PayWebView, adds it to the container and loads it with those stored values, so the setters must
 * run before the view is built. layoutParams sizes the panel to the full screen or its left half,
 * and both removal paths destroy the web view after the base class detaches the panel.
 */
package rugby.flyer.cocole.invoke.settling.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.AppUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.settling.PayWebViewActivityIdeal
import rugby.flyer.cocole.invoke.settling.ui.widgets.PayWebView
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup)
    : NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var mPayWebView : PayWebView? = null
    /**
     * These default to empty strings, and withLoad receives those empty strings when the matching
     * setter was never called.
     */
    private var mReferer : String = ""
    private var mPayType : String = ""
    private var mUrl : String = ""
    private var isHalf : Boolean = false

    /**
     * Returns this so the setters can be chained before the panel's view is built.
     */
    fun setUrl(mUrl : String) : PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }

    fun setReferer(mReferer : String) : PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setPayType(mPayType : String) : PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun isByHalf(isHalf : Boolean) : PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_chanel_seven_play_pay_web_view
    }

    override fun initView() {
        val icon : ImageView? = mContentView?.findViewById(R.id.web_view_icon)
        icon?.setImageResource(AppUtils.getAppIconId())

        val title : TextView? = mContentView?.findViewById(R.id.web_view_title)
        title?.text = AppUtils.getAppName()

        val container : ViewGroup? = mContentView?.findViewById(R.id.web_container)
        // The web view is created in code and stretched to fill the container on both axes.
        mPayWebView = PayWebView(mContext)
        container?.addView(mPayWebView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        mPayWebView?.withLoad(mReferer, mPayType, mUrl)

        // Each id in the array gets this panel as its click listener, and only the back button is
        // listed.
        intArrayOf(R.id.img_web_view_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // Half mode pins the panel to the start edge at full height, so a 1080-pixel screen width
        // gives 0.5 × 1080 = 540 pixels.
        if (isHalf) {
            params.gravity = Gravity.START
            params.height = Unity.onScreenHeight()
            params.width = (0.5f * Unity.onScreenWidth()).toInt()
        } else {
            params.height = Unity.onScreenHeight()
            params.width = Unity.onScreenWidth()
        }
        return params
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_web_view_back -> {
                (mContext as? PayWebViewActivityIdeal)?.pageBack()
                removeFromParent()
            }
        }
    }

    private fun setOnResult(result : Boolean) {
        val act = mContext as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", result)
        act.setResult(55, intent)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }
}
