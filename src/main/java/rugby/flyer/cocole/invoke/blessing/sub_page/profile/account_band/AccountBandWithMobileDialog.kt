/*
 * Binds a mobile number to the account through a dialog where the user picks a country calling
 * code, requests an SMS code and then submits the number with that code. Clicks set up in
 * onViewCreated lead to onVerify, which posts /kksendmobile and starts a countdown, or to
 * onBanding, which posts /kkbinding. The TimerDelegate countdown calls back into onTimer and
 * onTheEnd, which toggle whether the code and bind buttons can be clicked. mCurrentCountryCode is
 * shared state: the country popup replaces it, and checkMobile and onVerify read it. The outcome
 * reaches the host only through isBindOver.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONObject

import rugby.flyer.cocole.R
import rugby.flyer.cocole.dial_code.CountryCodePanelPop
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.timer.EndTimerListener
import rugby.flyer.cocole.lief.utils.timer.ITimerListener
import rugby.flyer.cocole.lief.utils.timer.TimerDelegate
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.doPost

class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    private var mobileBanding: Button? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mobileTvInputFrame: View? = null
    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    /**
     * Starts from KKUtil's default and is swapped for the popup's selection; onCode is what the
     * label shows, and code is what is sent as sms_area and compared in checkMobile.
     */
    private var mCurrentCountryCode = KKUtil.createCurrentCountryCode()
    private var mType: String = ""

    /**
     * One timer instance serves every countdown; startTimer registers this dialog as its listener
     * again each time.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * Receives true once after a successful bind, or false from onDismiss when the dialog closes
     * without one.
     */
    var isBindOver: ((Boolean) -> Unit)? = null

    companion object {
        /**
         * The arguments bundle is empty; no caller state travels through it.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val fragment = AccountBandWithMobileDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // Any tap on the root that no child consumes closes the dialog, which goes through
        // onDismiss and reports false.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils drops repeated clicks on the same view that arrive too quickly, so a
            // double tap cannot open two popups or send two requests.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                // checkMobile shows its own toast when it rejects the number, so nothing more is
                // needed here.
                if (checkMobile()) {
                    onVerify()
                }
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }

        // Both fields call the same check, so the bind button reflects whichever field changed
        // last.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            updateBandingButton()
        }
        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            updateBandingButton()
        }

    }

    private fun updateBandingButton() {
        val phone = mobileTvInput?.textString ?: ""
        val authCode = mAuthCodeInput?.textString ?: ""
        // Only checks that both fields are non-empty. This sets isEnabled, which is separate from
        // the isClickable flag that the countdown callbacks toggle.
        mobileBanding?.isEnabled = (phone.isNotEmpty() && authCode.isNotEmpty())
    }

    private fun onBanding() {

        val phone = mobileTvInput?.textString ?: ""
        val authCode = mAuthCodeInput?.textString ?: ""

        val listParams = listOf(
            "user" to phone,
            "code" to authCode
        )

        // Unlike the code request, no country code is sent here, only the raw number and the code.
        doPost("/kkbinding", listParams).forRequestString(requireContext()) { resultCall ->
            if (resultCall.isSuccess) {
                ToastView.toastInfo(
                    Unity.getContext(),
                    Unity.getContext().getString(R.string.unity_str_binding_success_hint).tr()
                )
                isBindOver?.invoke(true)
                // The caller has its answer; the dismissal below must not report a failure too.
                isBindOver = null
                dismiss()
            } else {
                ToastView.toastInfo(
                    Unity.getContext(),
                    resultCall.e?.message
                        ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception).tr()
                )
            }
        }

    }

    private fun onVerify() {
        val phone = mobileTvInput?.textString ?: ""
        val listParams = listOf(
            "user" to phone,
            "type" to "bind",
            "sms_area" to mCurrentCountryCode.code
        )
        doPost("/kksendmobile", listParams).forRequestString(requireContext()) { resultCall ->
            if (resultCall.isSuccess) {
                try {
                    // onVerifyPars clears clickability before parsing, so if the JSON cannot be
                    // parsed the catch block makes the code button clickable again.
                    onVerifyPars(resultCall.json)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    mAuthCode?.isClickable = true
                    ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_str_network_connection_exception).tr())
                }
            } else {
                ToastView.toastInfo(
                    Unity.getContext(),
                    resultCall.e?.message ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception).tr()
                )
            }
        }

    }

    private fun onVerifyPars(response: String) {
        // Stops a second code request while the countdown runs.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val jsObj = JSONObject(response)
        // optInt gives 0 when "time" is missing or not numeric, and that 0 becomes the countdown
        // length.
        val time = jsObj.optInt("time").toLong()
        mType = jsObj.optString("type")
        startTimer(time)
    }

    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.duration = time
        // Count-down mode makes onTimer receive the remaining value instead of the elapsed one.
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    override fun onTimer(counter: Long) {
        // Rewrites the button label on each tick using the formatted string resource.
        mAuthCode?.text = Unity.getContext().getString(R.string.unity_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * When the countdown ends the user may request a new code, and the bind button stops taking
     * clicks until one is sent.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.unity_str_reget)
    }

    private fun checkMobile(): Boolean {
        val result: Boolean
        val mobile = mobileTvInput?.textString ?: ""
        // Locale.CHINA.country is "CN". Only that code gets the exact mainland mobile regex; any
        // other code just needs a non-empty number, so "US" with "123" passes.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            result = RegexUtils.isMobileExact(mobile)
            if (!result) {
                ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_str_illegal_phone_number_hint).tr())
            }
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_str_illegal_phone_number_hint_1).tr())
                result = false
            } else {
                result = true
            }
        }
        return result
    }

    private fun showCountryCode() {
        val countryPop = CountryCodePanelPop(requireContext())
        // Matches the popup's width to the input frame, or uses 0 when the frame view is missing.
        countryPop.w = mobileTvInputFrame?.width ?: 0
        countryPop.mCurrentCountryCode = mCurrentCountryCode

        // Updates the label and the shared selection together, so the next request uses the chosen
        // code.
        countryPop.callback = {
            mCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }

        // Opens the country list as a right-side panel that is destroyed when it is closed.
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(countryPop)
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.unity_account_band_with_mobile_pop, container, false)
    }

    /**
     * Runs on every dismissal; one that closes without a bind tells the caller false. After a
     * successful bind the callback is already cleared, so the caller hears only true.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // requireActivity throws if the fragment is no longer attached, which is why this call
            // is wrapped.
            hideSysUI(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stopping the timer here keeps onTimer and onTheEnd from touching the views after the
        // dialog has closed.
        stopTimer()
        isBindOver?.invoke(false)
    }

}
