package rugby.flyer.cocole.invoke.web.view_holder

import android.content.Context
import android.view.ViewGroup
import rugby.flyer.cocole.R

/**
 * User agreement / privacy policy page on the login panel stack.
 */
class KKWebViewViewUserDealPanel(context: Context, mParentView: ViewGroup) :
    KKBaseWebViewPanel(context, mParentView) {

    override fun getLayoutId(): Int = R.layout.unity_kk_web_view_user_deal_view_holder
}
