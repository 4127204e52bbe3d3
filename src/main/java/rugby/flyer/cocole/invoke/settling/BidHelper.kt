/*
 * Runs a payment through a singleton: toPay stores the SettlingModel, then either opens the custom
 * conversion page in a WebView or posts the model to /pay and routes by the returned order. For
 * payType yxpay the order is logged to analytics and reported paid at once; otherwise the order's
 * mode picks a native payment activity, the WebView panel or an external browser. The WebView and
 * native flows share one ActivityResultLauncher, registered lazily on the calling activity, whose
 * callback turns the returned extras into onResult or onVanish on the listener. mParam and
 * mPayOrder persist between calls until onDestroy clears them and unregisters the launcher.
 */
package rugby.flyer.cocole.invoke.settling

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.github.kittinunf.fuel.httpGet

import org.json.JSONObject

import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.extra.ByAndroidPayingActivity
import rugby.flyer.cocole.invoke.settling.model.PayBeanList
import rugby.flyer.cocole.invoke.settling.ui.PayWebViewActivityPanel
import rugby.flyer.cocole.lief.bid.BidHelperCycle
import rugby.flyer.cocole.lief.bid.OnBidResultListener
import rugby.flyer.cocole.lief.models.settling.SettlingModel
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.unity_sward.webUrl
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

/**
 * 支付流程：服务端下单后，按返回的 mode 跳转原生、WebView 或浏览器支付
 */
class BidHelper private constructor() : BidHelperCycle<PayBeanList> {

    companion object {

        private const val TAG = "PayingViewHolderPayHelper"

        const val currency = "₫"
        const val currencyUnit = "VND"

        /**
         * Holds the lazily created instance; nothing resets it, so the listener and launcher
         * outlive a single payment until onDestroy.
         */
        private var mPayHelper: BidHelper? = null

        @JvmStatic
        fun getInstance(): BidHelper {
            if (mPayHelper != null) return mPayHelper!!
            return BidHelper().also {
                mPayHelper = it
            }
        }

        /**
         * Extra key under which PayIngContact stores the activity result code on the returned
         * Intent; the callback in onPayResulting does not read it.
         */
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"
    }

    //支付所需参数
    private var mParam: SettlingModel? = null

    /**
     * 服务器生成的支付单
     */
    private var mPayOrder: JSONObject? = null

    /**
     * No setup happens here; the launcher is registered on demand in onPayResulting.
     */
    override fun init(activity: Activity?) {}

    override fun isImmediacyToPay(): Boolean {
        return false // 不支持快速支付.
    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    /**
     * On resume during a payment (the sheet's listener is set), asks /pay with onlyQueryHistory
     * whether the order was paid outside the app (browser) and not yet reported; the server hands
     * each payment out once. The login screen's resume (ignoredConsumed) asks nothing.
     */
    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {
        val param = mParam ?: return
        if (ignoredConsumed || mPlayResultListener == null) return
        "/pay".doPost(param.toMap().plus("onlyQueryHistory" to "true").toList()).forRequestString {
            // Counts entries in the response's list array, treating a failed request or a missing
            // list as zero; e.g. a list of 2 entries gives paid = 2 and a single onResult(true).
            val paid = if (it.isSuccess) JSONObject(it.json).optJSONArray("list")?.length() ?: 0 else 0
            if (paid > 0) mPlayResultListener?.onResult(true, Unity.getContext().getString(R.string.unity_str_pay_success_hint))
        }
    }

    override fun toPay(mContext: Context?, mParam: SettlingModel?) {
        // A null model is ignored and leaves the previously stored mParam in place.
        mParam ?: return
        this.mParam = mParam
        // payType custom skips /pay and loads the conversion page directly; with a null context
        // the model is still stored but nothing is started.
        if ("custom" == mParam.payType) {
            mContext?.let { this.onCustomPay(it) } // 定制支付 webview
        } else {
            mContext?.let { this.onPay(it) }
        }
    }

    override fun setPlayResultListener(playResultListener: OnBidResultListener?) {
        this.mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnBidResultListener? {
        return this.mPlayResultListener
    }

    override fun getPayListChanel(
        mParam: SettlingModel?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int?, String) -> Unit
    ) {
        //请求支付列表.
        val moneyStr = mParam?.money ?: ""
        "/kkpaylists".doPost(listOf("money" to moneyStr)).forRequest(parse = ModelParse<PayBeanList>(PayBeanList::class.java)) {
            if (it.isSuccess) mISuccess(it.model)
            else mIError(it.e?.code ?: -1, it.e?.message ?: "")
        }
    }


    /**
     * Receives onResult, onShowDialog and onVanish; it also gates queryHistoryOrder, which asks
     * nothing while this is null.
     */
    private var mPlayResultListener: OnBidResultListener? = null

    /**
     * 正常支付流程
     */
    private fun onPay(mContext: Context) {
        // With no stored model the request is posted with no parameters.
        val params = mParam?.toMap()?.toList() ?: listOf()
        "/pay".doPost(params).forRequestString {
            if (it.isSuccess) {
                // A body that is not a JSON object, or any exception while routing the order, ends
                // the flow with a data-exception failure result.
                try {
                    this.mPayOrder = JSONObject(it.json)
                    onParsePay(mContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult( false, mContext.getString(R.string.unity_data_exception))
                }
                // The success path stops here; the failure branch hides the loading dialog and
                // toasts the server message, or a network-error text when there is none.
                return@forRequestString
            }
            mPlayResultListener?.onShowDialog(false)
            ToastView.toastInfo(mContext, it.e?.message ?: (mContext.getString(R.string.unity_str_network_connection_exception).tr()))
        }
    }

    /**
     * 解析服务端返回的支付单，并根据支付模式进行跳转
     * @param mContext Context对象，主要用于WebView和提示
     */
    private fun onParsePay(mContext: Context) {
        if (null == mPayOrder) {
            return
        }

        // yxpay needs no further step on the device: the order is logged and success is reported
        // without reading the returned order.
        if ("yxpay" == mParam?.payType) {
            /**
             * 统计：訂單編號、訂單金額、支付方式、用户、貨幣單位
             */
            AnalyticsEventUtil.getInstance().order(mParam?.payId ?: "", mParam?.order, mParam?.money, mParam?.payType, mParam?.currencyUnit)

            mPlayResultListener?.onResult(true, Unity.getContext().getString(R.string.unity_str_pay_success_hint))
        } else {
            // Missing keys become empty strings, which match none of the modes below, so an
            // unknown mode does nothing after the analytics event.
            val payMode = mPayOrder?.optString("mode", "") ?: ""
            val payUrl = mPayOrder?.optString("url", "") ?: ""
            val referer = mPayOrder?.optString("referer", "") ?: ""

            // 统计：訂單金額、貨幣單位、订单號、支付方式
            AnalyticsEventUtil.getInstance().clickPayDialog(mParam?.money, mParam?.currencyUnit, mParam?.payId ?: "", payMode)

            if (isNativePayMode(payMode)) { //原生UI或无UI支付环境.
                // The whole order JSON is passed on, so the native activity gets every field the
                // server returned.
                entryAndroidPay(mContext, mPayOrder.toString())
            } else if ("webview" == payMode) { // webview
                // The context must be an AppCompatActivity, because onPayResulting casts it to
                // register the launcher before launching.
                onPayResulting(mContext)
                mPayResult?.launch(PayWebViewActivityPanel.createIntent(mContext, referer, mParam?.payType ?: "", payUrl, false))
            } else if ("browser" == payMode) { // 浏览器 或 其他支持跳转网址的软件
                // No result comes back to the launcher from the browser; queryHistoryOrder on
                // resume is what reports such payments.
                val uri = Uri.parse(payUrl)
                val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                // Checks that some app can open the URL before starting it, since startActivity
                // throws ActivityNotFoundException otherwise; the fallback toast uses the
                // application context.
                if (browserIntent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(browserIntent)
                } else {
                    ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_str_url_error_and_retry_hint).tr())
                }
            }
        }
    }

    /**
     * 原生或无UI环境支付
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        onPayResulting(mContext)
        // The payload is a JSON object of two strings, payType and the raw order dataJson,
        // serialized with Gson into one extra.
        val dataMap = HashMap<String, String>()
        dataMap["payType"] = mParam?.payType ?: ""
        dataMap["dataJson"] = dataJson
        mPayResult?.launch(ByAndroidPayingActivity.createIntent(mContext, GsonUtils.toJson(dataMap)))
    }

    /**
     * 根据服务端返回的模式，判断是否为原生/无UI
     * @param payMode 支付模式
     */
    private fun isNativePayMode(payMode: String?): Boolean {
        // Only exact, case-sensitive matches count; e.g. alipay is native but Alipay falls through
        // to the other modes.
        val nativeModes = arrayOf("zfypay","alipay","miniprogram","heepay")
        for (mode in nativeModes) {
            if (mode == payMode) {
                return true
            }
        }
        return false
    }

    /**
     * 定制支付 webview
     */
    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        mPayResult ?: return
        val params = mParam?.toMap()?.toList() ?: listOf()

        // The model's fields become query parameters of the conversion page request, and webUrl
        // turns that request into the address the WebView panel loads.
        val url = "/conversion?/conversion.html".httpGet(params).webUrl(false)
        mPayResult?.launch(PayWebViewActivityPanel.createIntent(mContext, "", "custom", url, false))
    }

    /**
     * Unregistering drops the launcher, so the next payment registers a fresh one on the activity
     * current at that time.
     */
    override fun onDestroy() {
        mParam = null
        mPayOrder = null
        mPayResult?.let {
            it.unregister()
            mPayResult = null
        }
    }

    // ---------- 结果回调处理 ---------- //
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    /**
     * Passes the prepared Intent through unchanged and adds the result code to the returned
     * Intent, substituting an empty Intent when the activity returned no data so the callback
     * never gets null.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val mInt = intent ?: Intent()
            mInt.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return mInt
        }

        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

    }

    /**
     * Registers once under the fixed TAG key on the first activity's registry; later calls reuse
     * that launcher until onDestroy, even from another activity.
     */
    private fun onPayResulting(mContext: Context) {
        val mActivity = mContext as AppCompatActivity
        if (null == mPayResult) {
            mPayResult = mActivity.activityResultRegistry.register(TAG, PayIngContact()) {
                val callStatus = it.getBooleanExtra("PayWebViewResult", false)
                // Backing out of the page takes priority and is reported as onVanish, not as a
                // failed payment.
                if (it.getBooleanExtra("PAY_WEB_VIEW_BACK", false)) {
                    mPlayResultListener?.onVanish()
                    return@register
                }
                // A missing PayWebViewResult extra counts as failure, e.g. a native activity
                // closed without returning data.
                val resId = if (callStatus) R.string.unity_str_pay_success_hint else R.string.unity_str_pay_fail_hint
                mPlayResultListener?.onResult(callStatus, mContext.getString(resId))
            }
        }
    }

}
