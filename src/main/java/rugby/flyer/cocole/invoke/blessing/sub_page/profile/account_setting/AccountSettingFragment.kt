/*
 * Fragment for editing the account's nickname and password, titled by a string passed in through
 * newInstance. When the view is built it posts to "/kkeditPwdInfo", shows the current nickname,
 * and decides from "issetPwd" what comes next. If a password exists, the Save button appears, and
 * Save posts the new nickname and password to "/kkeditAcc". If no password exists, an
 * AccountSettingPop opens instead. Dismissing it either pushes PasswordSettingFragment or closes
 * this screen. After that first no-password result, every later onSupportVisible fetches the info
 * again, so the Save button can appear once a password has been set.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import org.json.JSONObject

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting.PasswordSettingFragment
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * 编辑个人资料
 */
class AccountSettingFragment : UnityFragment() {

    override fun getLayoutId(): Int {
        return R.layout.unity_main_account_setting_fragment
    }

    private var mTitle = ""

    companion object {
        /**
         * The title is stored in the fragment arguments, which onCreate reads back into mTitle.
         */
        fun newInstance(title: String): AccountSettingFragment {
            val args = Bundle()
            val fragment = AccountSettingFragment()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    private var accountSettingPop: AccountSettingPop? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mAccountPri: TextView? = null
    private var mKeep: TextView? = null
    private var mLoading: LoadingLayout? = null
    /**
     * The back label shows mTitle and pops this fragment when tapped.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener {
                pop()
            }
        }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById<TextView>(R.id.keep)?.apply {
            setOnClickListener {
                onKeep()
            }
        }
        // Save stays hidden until onEditPwdInfo confirms that a password is set.
        mKeep?.visibility = View.GONE
        requestWpInfo()
    }

    /**
     * The account is checked before the password, so when both are empty only the account toast
     * appears. The request goes out only when both are non-empty.
     */
    private fun onKeep() {
        val account = mInputAccountNew?.textString ?: ""
        val password = mSettingPassWord?.textString ?: ""
        if (account.isEmpty()) {
            // The toast call is used as the return value, which ends onKeep early.
            return ToastView.toastInfo(
                _mActivity,
                Unity.getContext().getString(R.string.unity_account_setting_input_account_new)
                    .tr()
            )
        }
        if (password.isEmpty()) {
            return ToastView.toastInfo(
                _mActivity,
                Unity.getContext().getString(R.string.unity_account_setting_input_pass_word).tr()
            )
        }
        getScope {
            "/kkeditAcc".doPost(
                listOf(
                    "pwd" to password,
                    "nick" to account
                )
            ).forRequestFlowString(_mActivity) {
                if (it.isSuccess) {
                    ToastView.toastInfo(
                        _mActivity,
                        Unity.getContext().getString(R.string.unity_account_setting_succeed).tr()
                    )
                    pop()
                } else {
                    // The exception's message is preferred, with the no-network text as the
                    // fallback.
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message
                            ?: Unity.getContext().getString(R.string.unity_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * Set to true only when a response reports no password. Nothing here resets it, so from then
     * on every onSupportVisible sends the request again.
     */
    private var isFirstRequestWp = false
    private fun requestWpInfo() {
        mLoading?.showLoading()
        // The request has no parameters. showContent runs only if onEditPwdInfo finishes without
        // throwing.
        getScope {
            "/kkeditPwdInfo".doPost().forRequestFlowString {
                if (it.isSuccess) {
                    try {
                        onEditPwdInfo(it.json)
                        mLoading?.showContent()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        mLoading?.mErrorText =
                            Unity.getContext().getString(R.string.unity_data_exception).tr()
                        mLoading?.showError()
                    }
                } else {
                    mLoading?.mErrorText =
                        it.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network).tr()
                    mLoading?.showError()
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) {
            requestWpInfo()
        }
    }

    /**
     * getJSONObject throws if "info" is missing. optString gives an empty string for a missing
     * key, so only the exact value "0" counts as no password. For example,
     * {"info":{"nick":"a","issetPwd":"0"}} opens the popup, while "1" or a missing "issetPwd"
     * shows Save.
     */
    private fun onEditPwdInfo(res: String) {
        val userInfo = JSONObject(res).getJSONObject("info")
        mAccountPri?.text = userInfo?.optString("nick")
        val noPassword = userInfo?.optString("issetPwd") == "0"//0 未设置密码
        if (noPassword) {
            isFirstRequestWp = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    /**
     * accountSettingPop is never cleared, so the popup is shown at most once for each fragment
     * instance.
     */
    private fun showPop() {
        if (accountSettingPop != null) {
            return
        }
        accountSettingPop =
            AccountSettingPop(
                _mActivity
            )
        XPopup
            .Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // tips_pw is true only after the password tip was tapped, which opens password
                    // setting. Any other dismissal closes this screen.
                    if (accountSettingPop?.tips_pw == true) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw() {
        // The password screen is pushed on top of this one, so coming back triggers
        // onSupportVisible and the refetch.
        start(PasswordSettingFragment.newInstance())
    }
}
