/*
 * Forwards the WebView's file chooser request unchanged to a delegate, so the delegate decides how
 * files are picked and what Boolean is returned to the WebView.
 */
package rugby.flyer.cocole.invoke.settling.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class PayWebChromeClient(private val mDelegate: PayWebChromeClientDelegate)
    : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: FileChooserParams?): Boolean {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
