/*
 * Shows the screen for setting or resetting the account password. On init it posts to
 * /kkeditPwdInfo under a loading state, then builds the input panel from the returned nick and
 * issetPwd flag, retitles the screen and decides whether an old password is required. The save
 * button stays hidden until that info has loaded. Saving checks the inputs, posts them to
 * /kkeditPwd, and on success clears the user, opens the login entry and finishes the host
 * activity.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import org.json.JSONObject

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * 设置密码
 */
class PasswordSettingFragment : UnityFragment(), NeoPossessHooker, View.OnClickListener {

    private var mLoading: StateLayout? = null
    private var mPanelView: NeoPossess? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    private var keep: TextView? = null
    private var mNavBack: TextView? = null
    /**
     * Starts true, so the old password stays required unless the info response reports "0".
     */
    private var isResetPw: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.unity_main_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)

        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)
        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // Kept hidden until onEditPwdInfo builds the panel, so save cannot run while
        // mSettingViewHolder is still null.
        keep?.visibility = View.GONE

        requestWpInfo()
    }

    private fun requestWpInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()

        this.getScope {
            /** 获取个人信息 **/
            val request = doPost("/kkeditPwdInfo")

            request.forRequestFlowString { result ->
                if (result.isSuccess()) {
                    try{
                        // A malformed response or a missing "info" object throws here, and the
                        // catch below shows the data-exception error. showContent only runs after
                        // a clean parse.
                        onEditPwdInfo(result.json)
                        mLoading?.showContent()
                    }catch (e:Exception){
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(Unity.getContext().getString(R.string.unity_data_exception))
                        mLoading?.showError()
                    }

                } else {
                    // Uses the request's exception message when there is one, and otherwise the
                    // no-network text.
                    mLoading?.setErrorTextEx(result.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    private fun onEditPwdInfo(response: String?) {
        val json = JSONObject(response)
        val info = json.getJSONObject("info")
        val nick = info.optString("nick")

        // 展示设置密码页面数据
        mPanelView?.let {
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it)
            mSettingViewHolder?.setOnAccountTxt(nick)
            // An issetPwd of "1" means a password already exists, so the panel is put in reset
            // mode.
            mSettingViewHolder?.setOnResetPw("1" == info.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this)
        }

        keep?.visibility = View.VISIBLE

        // With "1" the title reads reset and the old password is required. With "0" it reads set
        // and the old password is optional. Any other value leaves the title and isResetPw as they
        // were.
        val str = info.optString("issetPwd")
        if ("1" == str) {
            mNavBack?.text = _mActivity.getString(R.string.unity_pw_reset)
            isResetPw = true
        } else if ("0" == str) {
            mNavBack?.text = _mActivity.getString(R.string.unity_pw_set)
            isResetPw = false
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.keep -> {
                sendOver()
            }
        }
    }

    private fun sendOver() {
        // A missing panel or null field gives an empty string, so the checks below still apply.
        var newpwd=mSettingViewHolder?.getNewPw()?:""
        var qpwd=mSettingViewHolder?.getConfirmPw()?:""
        var oldpwd=mSettingViewHolder?.getPrimaryPw()?:""
        if (newpwd.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.unity_pwd_setting_input_pwd).tr())
            return
        }
        // The old password is checked only in reset mode. In set mode an empty old password is
        // allowed and sent as empty.
        if(oldpwd.isEmpty()&&isResetPw){
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.unity_pwd_setting_input_pri_pwd).tr())
            return
        }
        // For example, new "abc" with confirm "abd" shows the mismatch toast and sends no request.
        if(newpwd!=qpwd){
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.unity_pwd_setting_pri_eq_new).tr())
            return
        }

        this.getScope {
            // All three fields are always posted, including the confirmation.
            val request = doPost("/kkeditPwd", listOf(
                "old_pass" to oldpwd,
                "new_pass" to newpwd,
                "q_pass" to qpwd))

            request.forRequestFlowString { result ->
                if (result.isSuccess()) {
                    // A successful change ends the session rather than returning to the profile.
                    onEnterLogin()
                } else {
                    ToastView.toastInfo(_mActivity, result.e?.message?: _mActivity.getString(R.string.unity_str_not_network).tr())
                }
            }
        }
    }
    /**
     * 更改密码后退出登录
     */
    internal fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, Unity.getContext().getString(R.string.unity_m_log_in_again).tr())
        // The user is cleared first, then the entry screen opens, then this activity finishes, so
        // the new screen never sees the old login.
        Unity.userEvent().userClear(_mActivity)
        EnterActivity.authEntry(_mActivity)
        _mActivity.finish()
    }

    companion object {
        fun newInstance(): PasswordSettingFragment {
            // Passes an empty arguments bundle, because the fragment reads nothing from its
            // arguments.
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
