/*
 * Defines the file-chooser handling that PayWebChromeClient forwards to, with the same parameters
 * and Boolean result as WebChromeClient.
 */
package rugby.flyer.cocole.invoke.settling.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface PayWebChromeClientDelegate {
    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) : Boolean
}
