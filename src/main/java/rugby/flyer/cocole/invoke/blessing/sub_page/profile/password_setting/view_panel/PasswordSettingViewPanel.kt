/*
 * Inflates the password-setting layout, shows the stored account text, and returns the text of the
 * three password fields to its caller. The setters only store values that initView reads once, so
 * they must run before initView to take effect. Calls made after initView do not update the views.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.views.EditTextWithDelete
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView) {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null
    private var mPrimaryPwFrame: View? = null

    private var mAccountTxt = ""
    /**
     * Defaults to true, so the original-password frame stays visible unless setOnResetPw(false) is
     * called first.
     */
    private var isResetPw = true

    /**
     * Each getter returns an empty string if its field is unbound or missing from the layout, so
     * callers never receive null.
     */
    fun getPrimaryPw() = mPrimaryPw?.getTextString() ?: ""
    fun getNewPw() = mNewPw?.getTextString() ?: ""
    fun getConfirmPw() = mConfirmPw?.getTextString() ?: ""

    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    override fun getLayoutId(): Int = R.layout.unity_main_password_setting_view_holder

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)

        mAccount?.text = mAccountTxt

        // Hides the whole frame around the original-password field. getPrimaryPw still reads that
        // hidden field.
        if (!isResetPw) {
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    /**
     * Keeps the base class's params and only forces the panel to full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
