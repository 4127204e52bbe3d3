/*
 * Base for stacked panels that show one web address. Subclasses supply the layout, and its views
 * are looked up by id. The title and address live in fields, so values set before initView are
 * applied there and values set afterwards take effect at once. Both ways of leaving the stack
 * release the WebView.
 */
package rugby.flyer.cocole.invoke.web.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import rugby.flyer.cocole.invoke.web.loadSdkContent
import rugby.flyer.cocole.invoke.web.releaseSdkWebView
import rugby.flyer.cocole.invoke.web.setUpSdkWebView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice

/**
 * A web page pushed onto a panel stack (policy, terms, service pages of the login screens).
 * setWebUrl / setTitleTxt may be called before or after the panel is added; the back button
 * (img_web_back) goes back in the page's history first, then removes the panel.
 */
abstract class KKBaseWebViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView) {

    private var mUrl: String = ""
    private var mTitle: String = ""
    /**
     * Protected so subclasses can act on the page. It is null before initView and after release.
     */
    protected var mWebView: WebView? = null
    private var mTitleTv: TextView? = null

    fun setWebUrl(url: String): KKBaseWebViewPanel {
        mUrl = url
        // Before initView there is no WebView yet, so the stored address is loaded in initView
        // instead.
        mWebView?.loadSdkContent(mUrl, null)
        return this
    }

    fun setTitleTxt(title: String): KKBaseWebViewPanel {
        mTitle = title
        mTitleTv?.text = title
        return this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mTitleTv = mContentView?.findViewById(R.id.tv_web_title)
        mTitleTv?.text = mTitle
        mContentView?.findViewById<View>(R.id.img_web_back)?.setOnClickListener { onBack() }
        val container: FrameLayout? = mContentView?.findViewById(R.id.web_container)
        val web = WebView(mContext)
        container?.addView(web, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        web.setUpSdkWebView(mContentView?.findViewById<ProgressBar>(R.id.pb_web))
        mWebView = web
        // An empty mUrl loads nothing, because loadSdkContent returns false when there is neither
        // a url nor a body.
        web.loadSdkContent(mUrl, null)
    }

    private fun onBack() {
        val web = mWebView
        if (web != null && web.canGoBack()) web.goBack() else removeFromParent()
    }

    override fun removeFromParent() {
        // The panel leaves the stack first and then the WebView is destroyed. The field becomes
        // null, so a later setWebUrl only stores the address.
        super.removeFromParent()
        releaseWeb()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        releaseWeb()
    }

    private fun releaseWeb() {
        mWebView?.releaseSdkWebView()
        mWebView = null
    }
}
