/*
 * Runs a phone-number login panel: the user types a number and an SMS code, and can pick a dial
 * code from a popup. "Get code" posts to /kksendmobile and, on success, disables the button while
 * a countdown runs. "Next" posts to /kkphone, then saves the returned AuthUser, fires the login
 * callback and analytics, and closes the panels. The selected country code is shared state: it
 * drives phone validation and is sent as sms_area in both requests. Login proceeds only once
 * onPolicyAgree has been assigned and returns true.
 */
package rugby.flyer.cocole.invoke.account.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import java.util.Locale
import org.json.JSONObject
import rugby.flyer.cocole.R
import rugby.flyer.cocole.dial_code.CountryCodePanelPop
import rugby.flyer.cocole.invoke.web.view_holder.KKV2WebViewViewPanel
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.timer.EndTimerListener
import rugby.flyer.cocole.lief.utils.timer.ITimerListener
import rugby.flyer.cocole.lief.utils.timer.TimerDelegate
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.ChannelUtil
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil
import rugby.flyer.cocole.utils.doPost

/**
 * The panel is its own click listener, per-tick timer listener and end-of-countdown listener, so
 * every callback lands in this class.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener, ITimerListener,
    EndTimerListener {

    //验证码
    private var mAuthCode: EditTextWithDelete? = null

    //获取验证码
    private var mGetCodeBtn: Button? = null

    //获取国家区域代码控件
    private var tvCountryCode: TextView? = null

    private var mInputMobileFrame: View? = null

    //国家区域对象
    private var mCurrentCountryCode = KKUtil.createCurrentCountryCode()

    private var mobileTv: EditTextWithDelete? = null

    private var verifyNext: TextView? = null

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)

        mGetCodeBtn = mContentView?.findViewById(R.id.btn_mobile_reg_code)

        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)


        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)

        tvCountryCode?.text = mCurrentCountryCode.onCode

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both watchers evaluate the same condition, so "next" is selected exactly when both
        // fields are non-empty, whichever field changed. The flag is only visual: onClick
        // validates again.
        mAuthCode?.setOnAfterTextChanged {
            verifyNext?.isSelected = !(mobileTv?.getTextString().isNullOrEmpty()) && !mAuthCode?.getTextString().isNullOrEmpty()
        }
        mobileTv?.setOnAfterTextChanged {
            verifyNext?.isSelected = !(mobileTv?.getTextString().isNullOrEmpty()) && !mAuthCode?.getTextString().isNullOrEmpty()
        }
        // All four clickable views share one listener and are told apart by id in onClick.
        intArrayOf(
                R.id.contact_sever,
                R.id.txt_mobile_verify_next,
                R.id.mCountryCode,
                R.id.btn_mobile_reg_code
            ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_main_mobile_v2_login_view_holder
    }

    /**
     * 清除数据
     */
    fun clear() {
        // Re-enabling is needed because onVerifyPars disables the button, and onTheEnd, which
        // normally frees it, may not have run yet.
        stopTimer()
        mGetCodeBtn?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Debouncing keeps a rapid double tap from opening the service center twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.mCountryCode -> {
                //选择区号
                showCountryCode(v)
            }

            R.id.btn_mobile_reg_code -> {
                //获取验证码之前需要验证手机号是否合法
                if (checkMobile()) {
                    onVerify()
                }
            }
            R.id.txt_mobile_verify_next -> {
                if (checkMobile() && checkAuthCode()) {
                    // If onPolicyAgree is still null, invoke yields null, which is not true, so
                    // the login is skipped with no message.
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()
                    }
                }
            }
        }
    }

    private fun showContactSever() {
        Unity.userEvent().enterServiceCenter(mContext as Activity)
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.getTextString() ?: ""

        // Numbers for China must pass the exact mainland-mobile regex; other regions only need to
        // be non-empty. For example, "123" fails with CN but passes with any other code.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val isExact = RegexUtils.isMobileExact(mobile)
            if (!isExact) {
                ToastView.toastInfo(
                    mContext, tr(
                        mContext.getString
                            (R
                            .string.unity_str_illegal_phone_number_hint)
                    )
                )
            }
            return isExact
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(
                    mContext,
                    tr(mContext.getString(R.string.unity_str_illegal_phone_number_hint_1))
                )
                return false
            }
        }
        return true
    }

    private fun checkAuthCode(): Boolean {
        val code = mAuthCode?.getTextString() ?: ""
        if (TextUtils.isEmpty(code)) {
            val hint = Unity.getContext().getString(R
                    .string.unity_str_enter_verification_code_alert)
            ToastView.toastInfo(mContext, tr(hint))
            return false
        }
        return true
    }

    private fun onLogIn() {
        // Repeats the code check, so onLogIn refuses an empty code even when called without going
        // through onClick.
        if (!checkAuthCode()) return
        onRegister()
    }

    private fun onRegister() {
        val sms = mAuthCode?.getTextString() ?: ""
        val user = mobileTv?.getTextString() ?: ""
        // A null channel is sent as an empty "inv" value, so the parameter is always present.
        val channel = ChannelUtil.getChannel(mContext)
        val params = listOf(
            "user" to user,
            "code" to sms,
            "sms_area" to mCurrentCountryCode.code,
            "inv" to (channel ?: "")
        )
        // On failure, the request's own error message is preferred; the localized
        // network-interruption hint is only the fallback.
        doPost("/kkphone", params).forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess()) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(mContext, it.e?.message
                    ?: tr(Unity.getContext().getString(R.string
                        .unity_str_network_intgerruption_and_check__hint)))
            }
        }
    }

    /**
     * 用户登录后返回的服务器令牌
     */
    private fun onLogInUser(response: AuthUser?) {
        // With a null model the ?. skips the login-type tag, but saving, the callback and the
        // non-register analytics branch still run.
        response?.mLogInType = "Mobile"
        UnitySp.saveLogInUser(response)
        // 登录回调
        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(response))


        // A newly registered account sets the analytics user id and logs a sign-up event; an
        // existing account logs a plain login.
        if (response?.isRegister() == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }

        // The overridden removeAllFromParent below also stops any running countdown.
        removeAllFromParent()
    }

    /**
     * Opens a web panel with the given title and URL, added on top of this panel's content view.
     */
    private fun onWeb(txt: String, url: String) {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(url)
            .setTitleTxt(txt)
            .addToParent(mContentView)
    }

    private fun onVerify() {
        val user = mobileTv?.getTextString() ?: ""
        val params = listOf(
            "user" to user,
            "type" to "login",
            "sms_area" to mCurrentCountryCode.code
        )
        // Only a successful reply starts the countdown; a failed request leaves the button
        // clickable so the user can retry.
        doPost("/kksendmobile", params).forRequestString(mContext) {
            if (it.isSuccess()) {
                try {
                    onVerifyPars(it.json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mGetCodeBtn?.isClickable = true
                    ToastView.toastInfo(
                        mContext, tr(
                            Unity.getContext().getString(R
                                .string.unity_str_network_connection_exception)
                        )
                    )
                }
            } else {
                ToastView.toastInfo(
                    mContext,
                    it.e?.message
                        ?: tr(mContext.getString(R.string.unity_str_network_connection_exception))
                )
            }
        }
    }

    private fun onVerifyPars(json: String) {
        // The button stays unclickable until onTheEnd or clear makes it clickable again, so a
        // second request cannot start mid-countdown; a reply that fails to parse frees it at once.
        mGetCodeBtn?.isClickable = false
        //最大允许多少s才可重新获取
        val waitingTime = Unity.getContext().getResources().getInteger(R.integer
                .unity_base_waiting_time)
        // A "time" field in the reply overrides the wait; if it is missing or not a number, the
        // unity_base_waiting_time resource is used. Invalid JSON throws here and lands in the
        // catch in onVerify.
        startTimer(
            JSONObject(json).optInt("time", waitingTime).toLong()
        )
    }

    /**
     * One timer delegate serves the panel's whole life. startTimer re-registers the listeners and
     * the duration on each run.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * 开始定时器
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.duration = time
        // In countdown mode, onTimer receives the remaining count, which is shown on the button.
        mJsTimer.isCountDown = true
        mJsTimer.startTimer()
    }

    /**
     * 结束定时器
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    private fun showCountryCode(v: View?) {
        CountryCodePanelPop(mContext).apply {
            // The popup is as wide as the phone input frame. Its anchor height is twice the
            // frame's height, for example 96 for a 48-pixel frame.
            w = (mInputMobileFrame?.width ?: 0)
            // The popup receives the current selection so it can show what is already chosen.
            mCurrentCountryCode = this@MobileAuthViewPanel.mCurrentCountryCode
            anchorHeight = 2 * (mInputMobileFrame?.height ?: 0)
            // Updating both the label and the field means later validation and requests use the
            // new region.
            callback = {
                tvCountryCode?.text = it.onCode
                this@MobileAuthViewPanel.mCurrentCountryCode = it
            }
            // The popup is destroyed on dismiss, so each tap on the country code builds a fresh
            // one.
            XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .moveUpToKeyboard(false) //弹窗不随软键盘上移
                .popupPosition(PopupPosition.Right)
                .asCustom(this)
                .show()
        }
    }

    /**
     * Both removal paths stop the timer, so the countdown does not keep updating the button after
     * the panel has left its parent.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * No enter animation is played; the content is simply made visible.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece) {
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * The counter is formatted into the localized "re-get code" countdown string.
     */
    override fun onTimer(counter: Long) {
        mGetCodeBtn?.text = Unity.getContext().getString(R
                .string.unity_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * The countdown's end is what normally makes the button clickable again after a code has been
     * sent.
     */
    override fun onTheEnd() {
        mGetCodeBtn?.isClickable = true
        mGetCodeBtn?.setText(R.string.unity_str_reget)
    }

    /**
     * Set by the host. It must return true, for example once the policy has been accepted, before
     * a login request is sent.
     */
    var onPolicyAgree: (() -> Boolean)? = null
}
