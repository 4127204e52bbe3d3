package rugby.flyer.cocole.invoke.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * Set-up shared by WebViewActivity and the in-stack web panels: JavaScript and DOM storage on,
 * links open inside the view (http/https only; other schemes are left to the system), and the
 * progress bar follows the page load.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun WebView.setUpSdkWebView(progress: ProgressBar?) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val scheme = request.url?.scheme ?: return false
            return scheme != "http" && scheme != "https"
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progress?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progress?.visibility = View.GONE
        }
    }
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progress?.progress = newProgress
            progress?.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }
    }
}

/**
 * Loads [url] when given; otherwise [body], which is either an address (loaded as such) or an
 * HTML document (shown as is). Returns false when there is nothing to show.
 */
internal fun WebView.loadSdkContent(url: String?, body: String?): Boolean {
    when {
        !url.isNullOrBlank() -> loadUrl(url.trim())
        body.isNullOrBlank() -> return false
        isAddress(body) -> loadUrl(body.trim())
        else -> loadDataWithBaseURL(null, body, "text/html", "utf-8", null)
    }
    return true
}

private fun isAddress(s: String): Boolean {
    val t = s.trim().lowercase()
    return t.startsWith("http://") || t.startsWith("https://") || t.startsWith("file://")
}

/** Stops loading and frees the view; it must not be used afterwards. */
internal fun WebView.releaseSdkWebView() {
    stopLoading()
    (parent as? android.view.ViewGroup)?.removeView(this)
    removeAllViews()
    destroy()
}
