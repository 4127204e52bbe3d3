/*
 * A full-screen sign-up panel that reads an account name, a password, a confirmation password and
 * an agreement checkbox, checks them locally and posts them to "/kkenrolment". On success the
 * returned AuthUser is saved, a toast and analytics events fire, the user is passed to
 * Unity.userEvent() as JSON, and the panel stack is removed. onDealInit supplies the starting
 * checkbox state, which initView copies into the checkbox, so it has to run before initView to
 * have any effect. The onDealChange callback gets the checkbox state back whenever
 * removeFromParent runs, including from the back button.
 */
package rugby.flyer.cocole.invoke.account.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.motive.AccountProxy
import rugby.flyer.cocole.invoke.web.view_holder.KKWebViewViewUserDealPanel
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.visibleFromLeftAnimation
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.ChannelUtil
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

class SignUpViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {
    /**
     * Starting agreement state; removeFromParent also reports it when no checkbox was found.
     */
    private var isCheckBoxChecked: Boolean = false
    /**
     * Gets the final checkbox state from removeFromParent.
     */
    private var onDealChange: ((Boolean) -> Unit)? = null
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun onDealInit(
        isCheckBoxChecked: Boolean,
        onDealChange: (isDealChecked: Boolean) -> Unit
    ): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked
        // Every listed view sends its clicks to onClick; an id missing from the layout is skipped
        // by the ?. call.
        intArrayOf(
            R.id.cs_page_back, R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server, R.id.tv_policy
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_main_register_account_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Only the two web-page actions go through DebouncingUtils.isValid, so rapid repeat taps do
     * not stack several web panels; back and register act on every tap.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                // Calls the overridden removeFromParent, so onDealChange fires.
                this.removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
        }
    }

    private fun onRegister() {
        val name = mAccountTv?.textString ?: ""
        val pass = mPassTv?.textString ?: ""
        val conPass = mConfirmPassTv?.textString ?: ""
        // With no checkbox in the layout this defaults to true, so a missing checkbox does not
        // block registration.
        val isDealChecked = mCheckbox?.isChecked ?: true
        if (!isDealChecked) {
            Toast.makeText(mContext, mContext.getString(R.string.unity_tip), Toast.LENGTH_LONG).show()
            return
        }
        // An empty confirmation with a non-empty password is caught by the next check instead,
        // e.g. pass "abc" and conPass "" fail as unequal.
        if (name.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                Unity.getContext().getString(R.string.unity_str_name_or_password_not_null_hint).tr()
            )
            return
        }
        if (conPass != pass) {
            ToastView.toastInfo(
                mContext,
                Unity.getContext().getString(R.string.unity_str_password_unequal_hint).tr()
            )
            return
        }
        // A null channel is sent as an empty "inv" value.
        val channel = ChannelUtil.getChannel(mContext) ?: ""
        // Because of the check above, "verify" always carries the same text as "pass".
        val params = listOf("user" to name, "pass" to pass, "verify" to conPass, "inv" to channel)
        // On failure the error's message is shown, or the translated network-error string when
        // there is none.
        doPost("/kkenrolment", params).forRequest(null, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(
                    Unity.getContext(), it.e?.message ?: Unity.getContext()
                        .getString(R.string.unity_str_network_connection_exception).tr()
                )
            }
        }
    }

    /**
     * Opens the policy page in a web panel titled with the app name; onServer differs only in the
     * URL.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(UnityApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(UnityApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * user can be null; the ?. calls then skip the field writes, but saving, the toast and the
     * Unity callback still run.
     */
    private fun onLogInUser(user: AuthUser?) {
        user?.mLogInType = "Account"
        UnitySp.saveLogInUser(user)
        ToastView.toastInfo(
            mContext,
            Unity.getContext().getString(R.string.unity_str_register_success).tr()
        )
        // A newly registered user sets the analytics user id and logs gameSigIn; otherwise only
        // inLogin is logged.
        if (user?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(user.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        //通知 Unity 登录成功
        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        this.removeAllFromParent()
    }

    /**
     * Fades out the previous piece while this panel slides in from the left.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    /**
     * The parent removal runs first, then the caller learns the current agreement state, for
     * example to keep a sign-in screen's checkbox in step.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }
}
