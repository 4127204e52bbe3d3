/*
 * Shows the saved accounts so the user can sign back in with a stored token, as a full-screen
 * piece inside a NeoPossess host. The entries in mLs and selectedItemPosition are shared with a
 * dropdown HistoryAccountViewPanel, which reads them through overrides and changes them through
 * its onAction and onItemDeleteAction callbacks. Pressing login passes through the protocol dialog
 * gate, then the terms checkbox, then POSTs uid and token to /kkidentifier. A successful reply
 * stores the user, sends analytics, reports JSON to the user-event callback and removes the panel.
 * Failures, or deleting every saved account, open the regular AuthViewPanel instead.
 */
package rugby.flyer.cocole.invoke.account.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.AuthAlertDialog
import rugby.flyer.cocole.invoke.account.view_panel.AuthViewPanel
import rugby.flyer.cocole.invoke.web.view_holder.KKWebViewViewUserDealPanel
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.HttpRequestFrame
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {
    private var mUserList: View? = null

    private var mAdapter: ArrayAdapter<AuthUser>? = null
    private var mCheckbox: CheckBox? = null

    private var mLoading: HttpRequestFrame? = null
    private var mDropIcon: View? = null
    private var username: TextView? = null
    val mLs: MutableList<AuthUser> = mutableListOf()
    override fun getLayoutId(): Int = R.layout.unity_token_view_holder
    /**
     * Fills the whole parent, so the panel covers the piece it was added over.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username,
            R.id.cs_page_back,
            R.id.btn_tip
        ).forEach {
            val view = mContentView?.findViewById<View>(it)
            view?.setOnClickListener(this)
        }
        // mLs is filled only here, newest account first, so index 0 is the most recent login and
        // becomes the default selection.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            mLs[0].let {
                username?.text = it.user
            }
        }
    }

    var selectedItemPosition = 0
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.btn_login -> {
                showProtocol {
                    // When mLs is empty, or the index is out of range, the login tap does nothing.
                    if (selectedItemPosition in 0 until mLs.size) {
                        val user = mLs[selectedItemPosition]
                        val token = user.token
                        val uid = user.userid ?: ""
                        // A null userid is compared as an empty string. If the chosen account is
                        // already the stored user, no request is sent and the activity just
                        // finishes.
                        if (UnitySp.getUserid() != uid) {
                            onLogIn(token, uid)
                        } else {
                            (mContext as Activity).finish()
                        }
                    }
                }
            }

            R.id.rl_other_login -> {
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }

            R.id.cs_page_back -> {
                (mContext as Activity).finish()
            }

            R.id.tv_username -> {
                onShowPop()
            }
        }
    }

    private fun onPolicy() {
        // The policy page is added over this panel's content, titled with the app name.
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(UnityApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onShowPop() {
        // Marks the arrow as open. The dismiss listener below clears it again, whatever closed the
        // popup.
        mDropIcon?.isSelected = true
        val mContentView =
            LayoutInflater.from(mContext).inflate(R.layout.unity_history_account_view_pop, null)
        val mContentP = mContentView.findViewById<NeoPossess>(R.id.mContentP)
        // The anonymous subclass returns this panel's own list and index, so the popup shows the
        // same live list that the delete callback edits.
        val mHistoryPop = object : HistoryAccountViewPanel(mContext, mContentP) {
            override fun onAccountList(): List<AuthUser> {
                return this@TokenAuthViewPanel.mLs
            }

            override fun selectedItemPosition(): Int {
                return this@TokenAuthViewPanel.selectedItemPosition
            }
        }.apply {
            // The popup is as wide as the account row and a fixed 160dp tall.
            mViewWidth = mUserList?.width ?: 0
            mViewHeight = SizeUtils.dp2px(160f)
        }
        mContentP.addViewHolder(this, mHistoryPop)
        val mPopupWindow = PopupWindow(mContentView, mHistoryPop.mViewWidth, mHistoryPop.mViewHeight)
        // A null position keeps the current selection. The name shown is refreshed and the popup
        // closes.
        mHistoryPop.onAction = {
            this.selectedItemPosition = it ?: this.selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            mPopupWindow.dismiss()
        }
        mHistoryPop.onItemDeleteAction = {
            it?.let { position ->
                mLs.remove(mLs[position])
                // The deletion is stored at once; logins keep their own list through UnitySp.saveLogInUser.
                UnitySp.setAccounts(this.mLs)
                // Keeps the selection on the same account. Say there are 4 accounts and 2 is
                // selected: deleting 0 moves it to 1, deleting 2 resets it to 0, deleting 3 leaves
                // it at 2.
                if (position < selectedItemPosition) {
                    this.selectedItemPosition--
                } else if (position == selectedItemPosition) {
                    this.selectedItemPosition = 0
                }
                // getOrNull blanks the name instead of throwing once the last account is gone.
                this.username?.text = mLs.getOrNull(selectedItemPosition)?.user
                if (mLs.isEmpty()) {
                    // No saved accounts left, fall back to the regular login page
                    mPopupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        mPopupWindow.run {
            setOnDismissListener {
                mDropIcon?.isSelected = false
            }
            isOutsideTouchable = true
            isTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = android.R.style.Animation_Dialog
            // The negative y offset, equal to the row height, lifts the popup so that its top
            // lines up with the row and covers it.
            showAsDropDown(mUserList, 0, -(mUserList?.height ?: 0))
        }
    }

    // On first launch with a protocol configured, the callback only runs after the user agrees
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The dialog appears only when the configured protocol text is non-empty and this is still
        // the first launch. Otherwise the callback runs at once.
        if (Unity.getConfigurator().gameApiUrl?.protocol?.run { isNotEmpty() } == true && Unity.getConfigurator().isFirstLaunched) {
            val dialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext).hasStatusBar(false).hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        // Closing the dialog without agreeing drops the login request. Agreeing
                        // clears the first-launch flag, so later logins skip the dialog.
                        if (dialog.isAgree) {
                            Unity.getConfigurator().firstLaunched(false)
                            mCallBack?.let { it() }
                        }
                    }
                })
                .shadowBgColor(0).asCustom(dialog)
                .show()
            // Returning here stops the callback from also running straight away below.
            return
        }
        mCallBack?.let { it() }
    }

    private fun onLogIn(token: String?, uid: String?) {
        // The terms checkbox must be ticked. If the checkbox view is missing, the comparison is
        // false and the login goes ahead.
        if (mCheckbox?.isChecked?.not() == true) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.unity_tip).tr())
            return
        }
        doPost(
            "/kkidentifier", listOf(
                "uid" to uid,
                "token" to token
            )
        ).forRequest(
            mContext,
            ModelParse(AuthUser::class.java)
        ) {
            // On failure the server's message is shown, or a translated network-error text when
            // there is none. A code of 400 also opens the regular login page.
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(
                    Unity.getContext(),
                    it.e?.message ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception)
                        .tr()
                )
                if (it.e?.code == 400) {
                    intoLogin()
                }
            }
        }
    }

    private fun onLogInUser(response: AuthUser?) {
        // The reply has no login type: the saved account's own (google, facebook...) stays, so
        // logout still signs out of that provider.
        response?.mLogInType = response?.mLogInType ?: mLs.getOrNull(selectedItemPosition)?.mLogInType
        // Stored before the analytics and the callback, so they run after the new user is saved.
        UnitySp.saveLogInUser(response)
        // Accounts flagged as newly registered send their user id and a sign-in event. Others send
        // a plain login event.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // The game receives the user as JSON, then the whole panel stack is taken off its parent.
        Unity.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    // Saved accounts, most recently logged in first
    private fun onAccountList(): List<AuthUser> {
        // The !! throws when no account list is stored. Sorting ascending and then reversing gives
        // descending order: login times 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
        val accountList = UnitySp.getAccountList()!!
        if (accountList.size > 1) {
            accountList.sortBy { it.lastLogInTime }
        }
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.let { it.remove(it.getItem(position)) }
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    private fun intoLogin() {
        // The regular login page is stacked on top of this panel's content.
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Fades out the previous piece while this content is made visible at once.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.isVisible = true
    }
}
