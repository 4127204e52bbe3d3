package rugby.flyer.cocole.invoke.account.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.visibleFromLeftAnimation
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity

/**
 * "Forgot password" page of the login stack. The backend has no self-service reset, so the page
 * says how to get the password back (customer service, or the phone login when the account is
 * bound to a number), shows the service contacts from the game configuration, and opens the
 * service centre.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.unity_main_forget_password_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        val contacts = Unity.getConfigurator().getGameApiUrl()?.apiFactoryInfo()
            ?.filterValues { it.isNotEmpty() }
            ?.map { "${it.key}: ${it.value}" }
            ?.joinToString("\n")
            .orEmpty()
        mContentView?.findViewById<TextView>(R.id.tv_forget_contacts)?.apply {
            text = contacts
            visibility = if (contacts.isEmpty()) View.GONE else View.VISIBLE
        }
        intArrayOf(R.id.cs_page_back, R.id.contact_sever).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> removeFromParent()
            R.id.contact_sever -> {
                if (DebouncingUtils.isValid(v)) {
                    (mContext as? Activity)?.let { Unity.userEvent().enterServiceCenter(it) }
                }
            }
        }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
