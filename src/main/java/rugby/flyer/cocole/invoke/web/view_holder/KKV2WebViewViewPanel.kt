package rugby.flyer.cocole.invoke.web.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import rugby.flyer.cocole.R

/**
 * Terms-of-service / general page on the login panel stack, with a reload button.
 */
class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) :
    KKBaseWebViewPanel(context, mParentView) {

    override fun getLayoutId(): Int = R.layout.unity_kk_v2_web_view_view_holder

    override fun initView() {
        super.initView()
        mContentView?.findViewById<View>(R.id.img_web_refresh)?.setOnClickListener { mWebView?.reload() }
    }
}
