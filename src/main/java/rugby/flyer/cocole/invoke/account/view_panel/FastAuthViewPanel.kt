/*
 * A full-screen login panel that offers guest login, Google sign-in, a handoff to account login,
 * and links to the terms, privacy and policy pages. initView sets the guest hint text and routes
 * clicks on seven view ids to onClick. Guest login and Google sign-in both stop unless the consent
 * checkbox is ticked, post to the server and parse the reply as an AuthUser. Both then end in
 * onLogInUser, which saves the user, logs analytics, passes the user as JSON to Unity and closes
 * all panels. Account login instead runs the onAccountLogin callback the owner sets and closes
 * only this panel.
 */
package rugby.flyer.cocole.invoke.account.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.invoke.web.view_holder.KKWebViewViewUserDealPanel
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.visibleFromLeftAnimation
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.third_login.GoogleSdkManager
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.ChannelUtil
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener {
    private var mCheckBox: CheckBox? = null
    private var mTouristHint: TextView? = null
    /**
     * The owner sets this; when it is null, the account button just closes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        mTouristHint = mContentView?.findViewById(R.id.tv_tourist_hint)
        // Falls back to the bundled hint string when the configurator has no gameBackground or its
        // touristContent is null.
        mTouristHint?.text =
            (Unity.getConfigurator().gameBackground?.touristContent ?: Unity.getContext()
                .getString(R.string.unity_str_create_visitor_account_hint))

        val clickIds = intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip, R.id.google_icon, R.id.play_page_back
        )
        // An id missing from the inflated layout is skipped by the safe call, so that button
        // simply gets no listener.
        for (id in clickIds) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_main_fast_login_dialog
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Width and height are both forced to fill the parent, whatever size the base class gives.
        val params = super.layoutParams()
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back -> {
                removeFromParent()
            }

            R.id.btn_dialog_s -> {
                touristLogin()
            }

            R.id.btn_tip -> {
                // DebouncingUtils drops repeat taps on the same view that arrive within its
                // debounce window.
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }

            R.id.google_icon -> {
                if (!DebouncingUtils.isValid(v)) return
                onSignByGoogle(v.id)
            }

            R.id.btn_mobile_reg_clause -> {
                WebViewActivity.entry(
                    mContext, Unity.getContext().getString(R.string.unity_str_service_terms),
                    body = UnityApi.serviceIdeal()
                )
            }

            R.id.btn_mobile_reg_policy -> {
                WebViewActivity.entry(
                    mContext, Unity.getContext().getString(R.string.unity_str_privacy_policy),
                    body = UnityApi.registerProtocol()
                )
            }

            // The callback runs while this panel is still attached, and the panel removes itself
            // afterwards.
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
        }
    }

    private fun onSignByGoogle(id: Int) {
        // The terms checkbox must be ticked before logging in
        if (mCheckBox != null && !mCheckBox!!.isChecked) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.unity_tip).tr(),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSuccessData(gameUser: ArizonaGearman) {
        // Sends the channel, with an empty string when none is found, plus the openid, type and
        // nickname from the third-party user.
        doPost(
            "/kkthird", listOf(
                "inv" to ChannelUtil.getChannel(mContext).orEmpty(),
                "openid_login_type" to gameUser.mOpenID,
                "login_type" to gameUser.mType,
                "nickname" to gameUser.mNickName
            )
        ).forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                // Copying the third-party type onto the model keeps onLogInUser from defaulting it
                // to "Account". A null model still reaches onLogInUser as null.
                onLogInUser(it.model?.apply {
                    mLogInType = gameUser.mType
                })
            } else {
                // Shows the exception's message when one exists, otherwise a generic network-error
                // text.
                ToastView.toastInfo(
                    Unity.getContext(),
                    it.e?.message
                        ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception).tr()
                )
            }
        }
    }

    private fun onPolicy() {
        // Opens the policy page as a new panel on the same parent view, with the app name as its
        // title.
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(UnityApi.policyIdeal()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun touristLogin() {
        // When the checkbox is absent from the layout (null), the check is skipped and guest login
        // goes ahead.
        if (mCheckBox != null && !mCheckBox!!.isChecked) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.unity_tip).tr(),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The guest request sends only the channel, so the server's reply alone decides the new
        // visitor account.
        doPost(
            "/kkvisitor",
            listOf("inv" to ChannelUtil.getChannel(mContext).orEmpty())
        ).forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(
                    Unity.getContext(),
                    it.e?.message
                        ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception).tr()
                )
            }
        }
    }

    private fun onLogInUser(auth: AuthUser?) {
        // A Google sign-in keeps the type it set; the guest login is an account login.
        auth?.mLogInType = auth?.mLogInType ?: "Account"
        // The user is saved before the analytics calls and the Unity callback, so both run after
        // the login is stored.
        UnitySp.saveLogInUser(auth)
        // A registering user gets an analytics user id and a sign-in event. A returning user, or a
        // null auth, logs only the login event.
        if (auth?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(auth.userid.orEmpty())
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else AnalyticsEventUtil.getInstance().inLogin()

        ToastView.toastInfo(mContext, mContext.getString(R.string.unity_str_login_success_hint).tr())

        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(auth))
        // Closes every panel in the parent, unlike removeFromParent, which closes only this one.
        removeAllFromParent()
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        // The previous panel fades out while this one slides in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
