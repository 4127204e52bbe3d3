package rugby.flyer.cocole.invoke.settling.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.settling.PayWebViewActivityIdeal
import rugby.flyer.cocole.invoke.settling.model.Constants
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker

/**
 * Hosts PayWebViewViewPanel for a web payment. It finishes with result code 55 and either
 * PayWebViewResult (the page reported paid / not paid) or PAY_WEB_VIEW_BACK=true (the user left
 * the page), which BidHelper's launcher reads.
 */
class PayWebViewActivityPanel : UnityActivity(), PayWebViewActivityIdeal, NeoPossessHooker {

    private var mFinishing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unity_pay_web_view_activity)
        val container = findViewById<NeoPossess>(R.id.mPayWebContainer)
        val panel = PayWebViewViewPanel(this, container)
            .setReferer(intent.getStringExtra(EXTRA_REFERER) ?: "")
            .setPayType(intent.getStringExtra(EXTRA_PAY_TYPE) ?: "")
            .setUrl(intent.getStringExtra(EXTRA_URL) ?: "")
            .isByHalf(intent.getBooleanExtra(EXTRA_IS_HALF, false))
        container.addViewHolder(this, panel)
    }

    /** The user left the pay page without a result. */
    override fun pageBack() {
        finishWith(Intent().putExtra(Constants.PAY_WEB_VIEW_BACK, true))
    }

    /** The page reported the payment as paid (true) or failed (false). */
    fun onPayResult(success: Boolean) {
        finishWith(Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, success))
    }

    private fun finishWith(data: Intent) {
        if (mFinishing) return
        mFinishing = true
        setResult(Constants.RESULT_CODE_5, data)
        finish()
    }

    override fun onBackPressedSupport() {
        pageBack()
    }

    /** The panel was removed (back arrow): the activity goes with it. */
    override fun removeAllFromParent() {
        pageBack()
    }

    companion object {
        const val EXTRA_REFERER = "referer"
        const val EXTRA_PAY_TYPE = "payType"
        const val EXTRA_URL = "url"
        const val EXTRA_IS_HALF = "isHalf"

        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, isHalf: Boolean): Intent {
            return Intent(context, PayWebViewActivityPanel::class.java)
                .putExtra(EXTRA_REFERER, referer)
                .putExtra(EXTRA_PAY_TYPE, payType)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_IS_HALF, isHalf)
        }
    }
}
