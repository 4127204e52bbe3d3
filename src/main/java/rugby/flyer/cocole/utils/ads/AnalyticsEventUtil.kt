/*
 * Reports app events to both Firebase Analytics and Adjust. Most methods log a Firebase event and
 * then pass the same name to AJLibInit.customEvent, which sends it only if that name has a token
 * in the Adjust table. The Firebase instance is fetched once when the singleton is built, and the
 * default currency code is read once when the class loads. order sends nothing when the amount
 * parses to zero. clickPayDialog still logs to Firebase in that case but skips Adjust.
 */
package rugby.flyer.cocole.utils.ads

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Currency
import rugby.flyer.cocole.unity.Unity

/**
 * firebase统计事件
 */
class AnalyticsEventUtil private constructor(){


    companion object {
        private const val TAG = "AnalyticsEventUtil"
        //以 Unity.local() 对应的货币代码作为单位，例如 USD / RUB
        private val unit: String = Currency.getInstance(Unity.local()).currencyCode

        const val SIGN_USERID = "userid"
        const val SIGN_ACCOUNT = "account"
        const val SIGN_STATUS = "Sign_status"


        private var sInstance: AnalyticsEventUtil? = null
        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            if (sInstance == null) {
                sInstance = AnalyticsEventUtil()
            }

            return sInstance!!
        }
    }

    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Runs once, when getInstance first builds the object; every Firebase log call goes through
     * this field and is skipped if it is null.
     */
    init {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Unity.getContext())
        }
    }


    /**
     * game注册
     */
    fun gameSigIn() {
        onLogEventFirebase(AnalyticsTag.GAME_SIGN_IN, bundleOf(
            "success" to true
        ))
        // Reaches Adjust only if GAME_SIGN_IN has a token in the event table; otherwise
        // customEvent logs the name and drops the event.
        AJLibInit.getInstance().customEvent(AnalyticsTag.GAME_SIGN_IN)
    }

    /**
     * 登录
     */
    fun inLogin() {
        onLogEventFirebase(AnalyticsTag.IN_LOGIN, bundleOf(
            "success" to true
        ))
        AJLibInit.getInstance().customEvent(AnalyticsTag.IN_LOGIN)
    }

    /**
     * 首次打开事件
     */
    fun openFirst() {
        val eventName = AnalyticsTag.OPEN_FIRST
        Log.d( TAG, "openFirst eventName: $eventName" )
        onLogEventFirebase(eventName, bundleOf(
            "success" to true,
            FirebaseAnalytics.Param.ITEM_ID to DeviceUtils.getUniqueDeviceId(),
            FirebaseAnalytics.Param.ITEM_NAME to System.currentTimeMillis().toString(),
            FirebaseAnalytics.Param.CONTENT_TYPE to "time",
        ))
        // The unique device id is used as the order id, so Adjust can treat a repeated first-open
        // from the same device as a duplicate.
        AJLibInit.getInstance().customEvent(eventName, onRest = { mEvent ->
            mEvent.setOrderId(DeviceUtils.getUniqueDeviceId())
            return@customEvent mEvent
        })
    }

    /**
     * 上报本地userId
     */
    fun userId(userId: String) {
        onLogEventFirebase(SIGN_USERID, bundleOf(
            "success" to true,
            FirebaseAnalytics.Param.VALUE to userId
        ))
        AJLibInit.getInstance().customEvent(SIGN_USERID, map = mapOf("userId" to userId))
    }

    /**
     * 上报userId
     */
    private fun purchaseUser(userId: String) {
        onLogEventFirebase(AnalyticsTag.PURCHASE_USER, bundleOf(
            "success" to true,
            FirebaseAnalytics.Param.VALUE to userId
        ))
        AJLibInit.getInstance().customEvent(AnalyticsTag.PURCHASE_USER, map = mapOf("userId" to userId))
    }

    /**
     * 创建角色
     */
    fun createRoleEvent() {
        mFirebaseAnalytics?.logEvent(AnalyticsTag.CREATE_ROLE, bundleOf(
            "success" to true
        ))
        AJLibInit.getInstance().customEvent(AnalyticsTag.CREATE_ROLE)
    }


    /**
     * 上报订单事件
     * @param money :     金额
     * @param pid   ：    唯一id
     * @param payType :   支付方式
     * @param onUnit :    货币单位，为空时使用默认单位
     */
    fun order(orderId: String, pid: String?, money: String?, payType: String?, onUnit: String?) {
        Log.d(TAG, "order:  money $money")
        // A null onUnit falls back to the default code from Unity.local(), for example USD.
        val currency: String = onUnit ?: unit
        // A null, empty or unparsable amount becomes 0.0 and ends the call. For example, "9.99"
        // gives 9.99, while "9,99" fails to parse, gives 0.0, and nothing is sent.
        val moneyValue = moneyValue(money ?: "")
        if (moneyValue == 0.0) return
        Log.d( TAG, "order:  moneyValue $moneyValue" )
        Log.d( TAG, "order:  eventName purchase" )
        // Firebase gets PURCHASE once per order, with the amount and currency.
        // When no user is logged in, the user id is empty and the events are still sent.
        val userId = Unity.userEvent().loginUserInfo()?.userid ?: ""
        Log.d(TAG,  "order:  PURCHASE  ")
        // purchaseUser first sends its own PURCHASE_USER event with the same user id to both
        // services.
        purchaseUser(userId)
        // The Firebase bundle holds the amount as a Double and keeps a null payType as null. The
        // Adjust parameters below hold the amount as text, such as "9.99", and turn a null payType
        // into an empty string.
        onLogEventFirebase(FirebaseAnalytics.Event.PURCHASE, bundleOf(
            FirebaseAnalytics.Param.VALUE to moneyValue,
            FirebaseAnalytics.Param.CONTENT_TYPE to payType,
            FirebaseAnalytics.Param.TRANSACTION_ID to (pid ?: ""),
            FirebaseAnalytics.Param.CURRENCY to currency,
            "content" to userId,//用户Id
        ))
        // Revenue is set with the same amount and currency, so Adjust records the money and not
        // only the event count.
        AJLibInit.getInstance().customEvent(FirebaseAnalytics.Event.PURCHASE, onRest = { mEvent ->
            // Adjust drops an event whose order id it has seen: the unique pid, not the product.
            mEvent.setOrderId(pid ?: orderId)
            mEvent.setRevenue(moneyValue, currency)
            return@customEvent mEvent
        }, map = mapOf(
            FirebaseAnalytics.Param.VALUE to "$moneyValue",
            FirebaseAnalytics.Param.CONTENT_TYPE to (payType ?: "") ,
            FirebaseAnalytics.Param.TRANSACTION_ID to (pid ?: ""),
            FirebaseAnalytics.Param.CURRENCY to currency,
            "content" to userId//用户Id
        ))
    }

    /**
     * Any parse failure yields 0.0, which both callers treat as having no amount.
     */
    private fun moneyValue(money: String): Double = try {
        money.toDouble()
    } catch (e: Exception) {
        0.0
    }

    /**
     * 点击支付弹窗
     */
    fun clickPayDialog(money: String?, onUnit: String?, orderId: String, payType: String?) {
        // Only an empty, non-null money stops the call before Firebase. A null money is still
        // logged to Firebase with a null value and then stops at the zero check below.
        if (money != null && money.isEmpty()) return
        mFirebaseAnalytics?.logEvent(AnalyticsTag.CLICK_PAY_DIALOG, bundleOf(
            "success" to true,
            FirebaseAnalytics.Param.VALUE to money
        ))
        val moneyValue = moneyValue(money ?: "")
        if (moneyValue == 0.0) return
        val currency = onUnit ?: unit
        AJLibInit.getInstance().customEvent(AnalyticsTag.CLICK_PAY_DIALOG, map = mapOf(
            "orderId" to orderId,
            "moneyValue" to "$moneyValue",
            "currency" to currency,
            "payType" to (payType ?: "")
        ))
    }

    /**
     * By default the bundle holds only success=true.
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf(
        "success" to true
    )) {
        mFirebaseAnalytics?.logEvent(eventName, mBundle)
    }

    fun clickFloatEvent() {

    }

    fun receiveLevelPackageEvent(level: Int) {

    }

    fun platformPackageEvent(id: String) {

    }

    fun roleEvent(level: Int) {

    }


}
