/*
 * Hosts a payment page and turns its outcome into a single result for the hosting activity. Each
 * navigation passes through handle, which does one of three things: it reads a payResult query
 * value, hands a non-web scheme to another app, or lets the WebView load the URL. The page can
 * also report through the UnityPay JavaScript bridge, and both paths meet in report, which acts
 * only once per view. File inputs go through onShowFileChooser and an activity-result launcher
 * that onDestroy unregisters.
 */
package rugby.flyer.cocole.invoke.settling.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.github.kittinunf.fuel.core.FuelManager

import rugby.flyer.cocole.invoke.settling.model.Constants
import rugby.flyer.cocole.invoke.settling.ui.PayWebViewActivityPanel

/**
 * WebView for a pay page. It sends the referer the server asked for, hands links that are not
 * web pages (wallet and bank apps) to the system, lets the page pick files through
 * PayWebChromeClient, and reports the payment result to its activity when the page either
 * navigates to a URL carrying payResult=1/0 (or success/fail) or calls
 * window.UnityPay.payResult(true|false).
 */
@SuppressLint("SetJavaScriptEnabled")
class PayWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs), PayWebChromeClientDelegate {

    private var mPayType = ""
    /**
     * Set by the first report, so any later result URL or bridge call is ignored.
     */
    private var mReported = false
    /**
     * The page's pending file request. It is answered with null whenever it is replaced or the
     * view is destroyed, so no request is left open.
     */
    private var mFileCallback: ValueCallback<Array<Uri>>? = null
    private var mFileLauncher: ActivityResultLauncher<Intent>? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        webViewClient = PayClient()
        webChromeClient = PayWebChromeClient(this)
        // Exposes PayBridge to the page as window.UnityPay; onDestroy removes it again.
        addJavascriptInterface(PayBridge(), BRIDGE_NAME)
    }

    /** Loads the pay page; a path without a host is taken against the SDK's server. */
    fun withLoad(referer: String, payType: String, url: String) {
        mPayType = payType
        val full = fullUrl(url)
        // A blank address loads an empty document instead of calling loadUrl with nothing.
        if (full.isEmpty()) {
            loadData("", "text/html", "utf-8")
            return
        }
        // An empty referer sends no Referer header at all.
        if (referer.isNotEmpty()) loadUrl(full, mapOf("Referer" to referer)) else loadUrl(full)
    }

    fun getPayType(): String = mPayType

    private fun fullUrl(url: String): String {
        // Empty addresses and addresses with a scheme pass unchanged. Without a FuelManager
        // basePath, a relative path is also returned as is.
        if (url.isEmpty() || url.contains("://")) return url
        val base = FuelManager.instance.basePath?.trimEnd('/') ?: return url
        // A basePath of B/ is trimmed to B, so both pay and /pay become B/pay.
        return if (url.startsWith("/")) base + url else "$base/$url"
    }

    /** Reads payResult from a URL: true/false, or null when the URL carries no result. */
    private fun resultOf(url: String): Boolean? {
        val value = try {
            Uri.parse(url).getQueryParameter(RESULT_KEY)
        } catch (e: Exception) {
            null
        } ?: return null
        // Matching ignores case. Any value present outside the four success words, such as 0, fail
        // or an empty value, counts as failure.
        return when (value.lowercase()) {
            "1", "true", "success", "paid" -> true
            else -> false
        }
    }

    private fun report(success: Boolean) {
        if (mReported) return
        mReported = true
        // When the host is not an Activity, the result is marked reported but goes nowhere.
        val act = context as? Activity ?: return
        if (act is PayWebViewActivityPanel) {
            act.onPayResult(success)
        } else {
            // Other hosts receive the outcome as a boolean extra with RESULT_CODE_5 and are then
            // closed.
            act.setResult(Constants.RESULT_CODE_5, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, success))
            act.finish()
        }
    }

    private fun handle(url: String): Boolean {
        // A result URL is consumed and never loaded.
        resultOf(url)?.let {
            report(it)
            return true
        }
        // Returning false lets the WebView load the URL itself; a URL without a scheme is loaded
        // that way too.
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        if (scheme == "http" || scheme == "https" || scheme == "about" || scheme == "data" ||
            scheme == "javascript" || scheme == "file"
        ) return false
        // Wallet / bank app links go to the system; without such an app the page stays.
        try {
            // intent: links carry their own target and extras, so they are parsed with
            // URI_INTENT_SCHEME. Every other scheme becomes a plain VIEW intent.
            val intent = if (scheme == "intent") Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            else Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true even when the launch failed, so the WebView never tries to load a scheme it
        // cannot show.
        return true
    }

    private inner class PayClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Both overrides share handle because older Android versions call only the String
            // variant. A request without a URL falls back to the WebView's own handling.
            return handle(request?.url?.toString() ?: return false)
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return handle(url ?: return false)
        }
    }

    private inner class PayBridge {
        @JavascriptInterface
        fun payResult(success: Boolean) {
            // JavaScript interface methods run on a WebView background thread, so the report is
            // posted to the UI thread, where the activity can be touched.
            post { report(success) }
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val act = context as? ComponentActivity ?: return false
        val params = fileChooserParams ?: return false
        // A new chooser request cancels a still-open one by answering it with null.
        mFileCallback?.onReceiveValue(null)
        mFileCallback = filePathCallback
        if (mFileLauncher == null) {
            // Registered once on the activity's registry without a lifecycle owner, so it stays
            // until onDestroy unregisters it. Later choosers reuse it, and its callback answers
            // whichever mFileCallback is current then.
            mFileLauncher = act.activityResultRegistry.register(
                FILE_CHOOSER_KEY, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                mFileCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                )
                mFileCallback = null
            }
        }
        return try {
            // true tells the WebView that the launcher's result will answer the callback.
            mFileLauncher?.launch(params.createIntent())
            true
        } catch (e: Exception) {
            // On failure the callback is dropped and false returned, leaving the request to the
            // WebView's default handling.
            mFileCallback = null
            false
        }
    }

    fun onDestroy() {
        // Answering the pending request lets the page's file input reset before the view goes
        // away.
        mFileCallback?.onReceiveValue(null)
        mFileCallback = null
        mFileLauncher?.unregister()
        mFileLauncher = null
        stopLoading()
        removeJavascriptInterface(BRIDGE_NAME)
        (parent as? ViewGroup)?.removeView(this)
        // destroy comes last, after the view has been detached from its parent.
        destroy()
    }

    companion object {
        const val BRIDGE_NAME = "UnityPay"
        const val RESULT_KEY = "payResult"
        private const val FILE_CHOOSER_KEY = "PayWebViewFileChooser"
    }
}
