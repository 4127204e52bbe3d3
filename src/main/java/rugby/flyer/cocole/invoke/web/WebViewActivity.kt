/*
 * Displays a web address or an HTML body in a WebView built at runtime inside web_container, with
 * a title taken from the intent. entry packs the title, url and body into extras. onCreate sets
 * the view up through setUpSdkWebView and passes url and body to loadSdkContent; when neither has
 * content, it shows a toast and finishes. onDestroy releases the WebView before the activity goes.
 */
package rugby.flyer.cocole.invoke.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr

/**
 * Full-screen web page with a title bar: privacy policy, terms, gift-pack and profile pages.
 * Back goes back in the page's history first, then closes.
 */
class WebViewActivity : UnityActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"
        private const val EXTRA_BODY = "body"

        /**
         * Opens [url]; without one, [body] (an address or an HTML document). A context that is not
         * an Activity gets FLAG_ACTIVITY_NEW_TASK.
         */
        @JvmStatic
        @JvmOverloads
        fun entry(ctx: Context, title: String?, url: String? = null, body: String? = null) {
            // Null extras are allowed; loadSdkContent treats them as absent.
            val intent = Intent(ctx, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_BODY, body)
            // Starting an activity from a non-Activity context requires a new task.
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    private var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unity_web_view_activity)
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        // The back arrow uses the same history-aware back logic as the system back.
        findViewById<View>(R.id.img_web_back).setOnClickListener { onBackPressedSupport() }

        val container = findViewById<FrameLayout>(R.id.web_container)
        val web = WebView(this)
        container.addView(web, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        web.setUpSdkWebView(findViewById<ProgressBar>(R.id.pb_web))
        mWebView = web
        // When both url and body are blank there is nothing to show, so the activity closes at
        // once.
        if (!web.loadSdkContent(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_BODY))) {
            ToastView.toastInfo(this, tr(R.string.unity_str_web_page_empty))
            finish()
        }
    }

    /**
     * Overrides the fragment-stack back handling so that page history is used up before the
     * activity closes.
     */
    override fun onBackPressedSupport() {
        val web = mWebView
        if (web != null && web.canGoBack()) {
            web.goBack()
            return
        }
        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        // Released before super.onDestroy. The field is cleared so that a later back press never
        // touches the destroyed view.
        mWebView?.releaseSdkWebView()
        mWebView = null
        super.onDestroy()
    }
}
