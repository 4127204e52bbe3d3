/*
 * Builds a full-screen login panel with account and mobile login pages, switched by a radio group
 * through a view switcher, plus third-party sign-in, a tourist quick-login entry and
 * policy/service web pages. initView finds the views, wires click handlers, embeds the mobile and
 * account sub-panels and aligns the switcher with the checked radio button. Third-party handlers
 * require the agreement checkbox, then pass the provider result to onSuccessData. onSuccessData
 * posts it to the server, and on success onLogInUser saves the user, records analytics, notifies
 * the host and closes every panel. The shared loading frame refuses a second request while one is
 * pending.
 */
package rugby.flyer.cocole.invoke.account.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.web.view_holder.KKV2WebViewViewPanel
import rugby.flyer.cocole.invoke.web.view_holder.KKWebViewViewUserDealPanel
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.third_login.FaceBookSdkManager
import rugby.flyer.cocole.third_login.GoogleSdkManager
import rugby.flyer.cocole.third_login.LineSdkManager
import rugby.flyer.cocole.third_login.SevenPlayTwitterManager
import rugby.flyer.cocole.third_login.tiktok.TiktokManager
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.ChannelUtil
import rugby.flyer.cocole.utils.HttpImpl
import rugby.flyer.cocole.utils.HttpRequestFrame
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

class AuthViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Page index the switcher currently shows; showLayer compares the newly checked index against
     * it to choose between an animated step and a direct jump.
     */
    private var showIndex = 0
    private var mLoading: HttpRequestFrame? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Released and set to null by onUnRegisterForSignInResult whenever this panel is removed.
     */
    private var mSignInLauncher: ActivityResultLauncher<String>? = null
    private var mLoginFl: FrameLayout? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mAccount: AccountLoginViewPanel? = null

    override fun getLayoutId() = R.layout.unity_login

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        initListener()

        val mMobileLayout: ViewGroup? = mContentView?.findViewById(R.id.mMobileLayout)
        mMobileLayout?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it).apply {
                // Lets the sub-panel ask whether the policy is accepted: a missing checkbox counts
                // as unchecked, and an unchecked one shows the tip toast and returns false so the
                // sub-panel can stop.
                onPolicyAgree = {
                    val isChecked = mCheckbox?.isChecked ?: false
                    if (!isChecked) {
                        ToastView.toastInfo(mContext, tr(R.string.unity_tip))
                    }
                    isChecked
                }
            }
            mMobileLogin?.addToParent(this)
        }

        val mAccountLayout: ViewGroup? = mContentView?.findViewById(R.id.mAccountLayout)
        mAccountLayout?.let {
            mAccount = AccountLoginViewPanel(mContext, it).apply {
                addToParent(this@AuthViewPanel)
                onPolicyAgree = {
                    val isChecked = mCheckbox?.isChecked ?: false
                    if (!isChecked) {
                        ToastView.toastInfo(mContext, tr(R.string.unity_tip))
                    }
                    isChecked
                }
                // Sign-up and forgot-password panels open on top of this panel's content view
                // rather than replacing it.
                registerAction = {
                    onRegister()
                }
                forgetAction = {
                    onForget()
                }
            }
        }
        // The first call aligns the switcher with whatever button the layout checks by default;
        // the listener is attached afterwards, so the sub-panels are not cleared at startup.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        // The sign-up panel starts from the current agreement state and writes the user's choice
        // back, keeping both checkboxes in step.
        SignUpViewPanel(mContext, mParentView).onDealInit(mCheckbox?.isChecked ?: false) {
            mCheckbox?.isChecked = it
        }.addToParent(mContentView)
    }

    /**
     * Each tab change also clears the input of both sub-panels.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    // Moves the view switcher to the page of the checked radio button
    private fun showLayer() {
        // The index counts every child of the radio group, not only radio buttons, and stays 0
        // when nothing is checked.
        val login = mLogin ?: return
        val radioButtonCount = login.childCount
        var radioButtonIndex = 0
        for (index in 0 until radioButtonCount) {
            val child: View? = login.getChildAt(index)
            if (child is RadioButton && child.isChecked) {
                radioButtonIndex = index
                break
            }
        }
        // Neighbouring pages use showNext/showPrevious; larger gaps jump directly, e.g. showIndex
        // 0 and checked index 2 give a difference of 2, so displayedChild becomes 2.
        when (radioButtonIndex - showIndex) {
            1 -> mViewSwitcher?.showNext()
            -1 -> mViewSwitcher?.showPrevious()
            0 -> {}
            else -> mViewSwitcher?.displayedChild = radioButtonIndex
        }
        showIndex = radioButtonIndex
    }

    private fun initListener() {
        // Tourist login counts as disabled when the configurator has no background config.
        val openTourist = Unity.getConfigurator().gameBackground?.isTourist_2 ?: false
        arrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon,
            R.id.cs_page_back
        ).forEach {
            // Ids absent from the layout are skipped because findViewById returns null; hidden
            // views still keep this panel as their click listener.
            mContentView?.findViewById<View>(it)?.run {
                setOnClickListener(this@AuthViewPanel)
                // On the Google channel the Facebook, Twitter and Line icons are hidden.
                if (HttpImpl.getInstance().isGoogleChanel && googleChannelHiddenIds().contains(it)) {
                    visibility = View.GONE
                }
                if (!openTourist && touristLoginIds().contains(it)) {
                    visibility = View.GONE
                }
            }
        }
    }

    // Hidden when tourist login is disabled
    private fun touristLoginIds(): ArrayList<Int> {
        return arrayListOf(R.id.tv_other_login)
    }

    // Hidden on the Google channel
    private fun googleChannelHiddenIds(): ArrayList<Int> {
        return arrayListOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon)
    }

    /**
     * Stretches the panel to fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = WindowManager.LayoutParams.MATCH_PARENT
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.tv_other_login -> {
                // DebouncingUtils.isValid rejects repeated clicks on the same view within its
                // debounce window, so one tap starts one flow.
                if (DebouncingUtils.isValid(v))
                    showFastLoginDialog()
            }
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }
            R.id.facebook_icon -> {
                if (DebouncingUtils.isValid(v))
                    onFacebookLogIn()
            }
            R.id.google_icon -> {
                // When a user is already logged in, preLogin records analytics and closes the
                // panels instead of starting Google sign-in.
                if (preLogin()) {
                    removeAllFromParent()
                } else {
                    if (DebouncingUtils.isValid(v))
                        onSignByGoogle(v.id)
                }
            }
            R.id.line_icon -> {
                if (DebouncingUtils.isValid(v))
                    onLineLogIn()
            }
            R.id.tiktok_icon -> {
                if (DebouncingUtils.isValid(v))
                    enterTiktok()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v))
                    onServer()
            }
            R.id.twitter_icon -> {
                if (DebouncingUtils.isValid(v))
                    onTwitterLogIn()
            }
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v))
                    removeFromParent()
            }

        }

    }


    /**
     * Returns true and closes all panels when the user event reports no logout, recording a
     * sign-in with the user id for registered users and a plain login event otherwise; returns
     * false when logged out.
     */
    private fun preLogin(): Boolean {
        if (!Unity.userEvent().isLogOut) {
            val loginUserInfo = Unity.userEvent().loginUserInfo()
            if (loginUserInfo?.isRegister == true) {
                AnalyticsEventUtil.getInstance().userId(loginUserInfo.userid ?: "")
                AnalyticsEventUtil.getInstance().gameSigIn()
            } else {
                AnalyticsEventUtil.getInstance().inLogin()
            }
            removeAllFromParent()
            return true
        }
        return false
    }


    private fun onTwitterLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        // mContext must be an Activity here; the cast throws otherwise.
        SevenPlayTwitterManager.getInstance().logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(mArizonaGearman: ArizonaGearman) {
                onSuccessData(mArizonaGearman)
            }
        })
    }

    private fun enterTiktok() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
            override fun onAccessToken(mAuthCode: ArizonaGearman) {
                onSuccessData(mAuthCode)
            }
        })
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(UnityApi.policyIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onServer() {
        KKV2WebViewViewPanel(mContext, mParentView).setWebUrl(UnityApi.serviceIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onLineLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths release the sign-in launcher so it is not left registered after the panel
     * is gone.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private fun onUnRegisterForSignInResult() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    private fun onFacebookLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        FaceBookSdkManager.getInstance().resultRegister(mContext) { onSuccessData(it) }
    }

    private fun onSignByGoogle(id: Int) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) { onSuccessData(it) }
    }

    /**
     * Shared end point of every provider flow: the provider identity is exchanged for an AuthUser
     * from the server.
     */
    private fun onSuccessData(arizonaGearman: ArizonaGearman) {
        // A pending request makes further attempts show a wait toast and return, so taps on two
        // providers cannot send two posts.
        if (mLoading?.isHttpsRequest() == true) {
            ToastView.toastInfo(Unity.getContext(), tr(Unity.getContext().getString(R.string.unity_on_request_waiting)))
            return
        }
        mLoading?.showLoading()
        // Sends the channel (empty when none), the provider openid, the login type and the
        // nickname to /kkthird.
        doPost("/kkthird", listOf(
            Pair("inv", ChannelUtil.getChannel(mContext) ?: ""),
            Pair("openid_login_type", arizonaGearman.mOpenID),
            Pair("login_type", arizonaGearman.mType),
            Pair("nickname", arizonaGearman.mNickName)
        )).forRequest(null, ModelParse<AuthUser>(AuthUser::class.java)) {
            // The loading view is hidden on both success and failure before the result is handled.
            mLoading?.showContent()
            if (it.isSuccess) {
                // The provider type is copied onto the returned user; a null model is still passed
                // on to onLogInUser.
                onLogInUser(it.model?.apply {
                    mLogInType = arizonaGearman.mType
                })
            } else {
                // The exception message is shown when one exists, otherwise the generic network
                // error text.
                ToastView.toastInfo(Unity.getContext(), it.e?.message
                    ?: tr(R.string.unity_str_network_connection_exception))
            }
        }
    }

    private fun showFastLoginDialog() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Unity.getContext(), tr(R.string.unity_tip))
            return
        }
        // Choosing account login inside the fast-login panel checks the account radio button,
        // which fires onCheckedChanged and switches this panel to the account page.
        FastAuthViewPanel(mContext, mParentView).run {
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
            addToParent(this@AuthViewPanel.mContentView)
        }
    }

    /**
     * Saves the user first, then records analytics, hides the login frame, sends the user to the
     * host as JSON and finally closes all panels.
     */
    private fun onLogInUser(response: AuthUser?) {
        UnitySp.saveLogInUser(response)
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ToastView.toastInfo(mContext, tr(R.string.unity_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    /**
     * Stops the loading frame's timer when the panel is removed.
     */
    override fun onRemove() {
        super.onRemove()
        mLoading?.endTimer()
    }

}
