/*
 * A full-screen login panel built on NeoPossessSlice. When the hosting context is an
 * AuthEventProxy in auth-login mode, it prefills the account field from the first saved account.
 * Text listeners keep the login button's selected look in step with whether both fields hold text.
 * One onClick handles all taps, and a login posts the credentials to "/kkland". On success the
 * user is tagged, reported to analytics, saved, handed to the user-event callback as JSON, and the
 * panel then removes itself from its parent.
 */
package rugby.flyer.cocole.invoke.account.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.AuthEventProxy
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

/**
 * 登录界面
 */
class AccountLoginViewPanel(
    context: Context,
    mParentView: ViewGroup
) : NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null
    private var btnLogin: TextView? = null

    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    /**
     * Only an explicit false return blocks login; when no lambda is set, login goes ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        val proxy = mContext
        // Index 0 of the saved account list is treated as the most recent account, and only its
        // user name is filled in.
        if (proxy is AuthEventProxy && proxy.isAuthLogin()) {
            val accountList = UnitySp.getAccountList()
            if (accountList!!.isNotEmpty()) {
                val latest = accountList[0]
                loginAccount?.setText(latest.user ?: "")
            }
        }

        // Both fields rerun the same check after every edit, so the button's selected state
        // reflects the pair and not just the field that changed.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // These four views share this panel as their click listener, and onClick tells them apart
        // by view id.
        intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId() = R.layout.unity_main_account_v2_login_view_holder

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid drops repeat taps on the same view within its debounce
                // window, so the service center is not opened twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.ll_forget -> {
                forgetAction?.invoke()
            }

            R.id.ll_register -> {
                registerAction?.invoke()
            }
            R.id.btn_login -> {
                // Selection only changes how the button looks and does not disable it, so check
                // runs again here before logging in.
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    private fun showContactSever() {
        Unity.userEvent().enterServiceCenter(mContext as Activity)
    }

    /**
     * Null fields count as empty; for example, account "abc" with an empty password gives false.
     */
    private fun check(): Boolean {
        return (loginPass?.getTextString() ?: "").isNotEmpty()
                && (loginAccount?.getTextString() ?: "").isNotEmpty()
    }

    private fun onLogin() {
        if (onPolicyAgree?.invoke() == false) return

        val userName = loginAccount?.getTextString() ?: ""
        val password = loginPass?.getTextString() ?: ""

        doPost(
            "/kkland",
            listOf(
                "user" to userName,
                "pass" to password
            )
        ).forRequest(mContext, ModelParse(AuthUser::class.java)) { response ->
            if (response.isSuccess()) {
                onLogInUser(response.model)
            } else {
                // The exception message is shown when there is one; otherwise a translated
                // network-interruption string is used.
                ToastView.toastInfo(
                    mContext,
                    response.e?.message
                        ?: Unity.getContext().getString(R.string.unity_str_network_intgerruption_and_check__hint).tr()
                )
            }
        }
    }

    /**
     * A true isRegister records the user id and a sign-in event, while any other value records a
     * plain login. The user is saved before the JSON callback, and removeAllFromParent runs last
     * so the panel closes only after the host is notified.
     */
    private fun onLogInUser(response: AuthUser?) {
        response?.mLogInType = "Account"
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        UnitySp.saveLogInUser(response)
        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    /**
     * There is no animation: the content is simply made visible.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mContentView?.visibility = View.VISIBLE
    }
}
