/*
 * Shows a drawer popup for picking a country dialing code, with a CountryCodePanelViewPanel
 * attached to the layout's NeoPossess container. Set anchorHeight, mCurrentCountryCode and
 * callback before the popup is created, because onCreate copies them into the panel only once. A
 * pick goes to callback and closes the drawer. Showing the popup passes the status bar height to
 * the panel, and dismissing it hides the system UI again.
 */
package rugby.flyer.cocole.dial_code

import android.content.Context
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.unity.Unity

class CountryCodePanelPop(context: Context) : DrawerPopupView(context),NeoPossessHooker{
    private var mCountryCodePanel: CountryCodePanelViewPanel? = null
    var callback: ((CountryCodingV2) -> Unit)? = null
    var mCurrentCountryCode: CountryCodingV2? = null
    private val h: Int = SizeUtils.dp2px(180f)
    var w: Int = SizeUtils.dp2px(80f)
    var anchorHeight = 0
    override fun getImplLayoutId(): Int {
        return R.layout.unity_main_dialog_country_picker_pop
    }

    /**
     * The width is half the screen width, both as the maximum and as the actual width, while the
     * height fills the whole screen.
     */
    override fun getMaxWidth(): Int {
        return (Unity.onScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (Unity.onScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupHeight(): Int {
        return Unity.onScreenHeight()
    }

    override fun onCreate() {
        super.onCreate()
        val mPopContainer :NeoPossess= findViewById(R.id.mPopContainer)
        // The panel is built each time the popup is created, so later changes to anchorHeight or
        // mCurrentCountryCode do not reach a panel that already exists.
        mCountryCodePanel = CountryCodePanelViewPanel(context, mPopContainer).apply {
            setAnchorHeight(anchorHeight)
        }
        mCountryCodePanel?.setMCurrentCountryCode(mCurrentCountryCode)
        mCountryCodePanel?.let { mPopContainer.addViewHolder(this,it) }
        mCountryCodePanel?.setAutoDis(false)
        // Forward the selected code and close the drawer
        mCountryCodePanel?.setCallback {
            callback?.invoke(it)
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

    override fun onShow() {
        super.onShow()
        // Without a host window, the panel receives a status bar height of 0.
        val statusBarH = if (hostWindow != null) {
            XPopupUtils.getStatusBarHeight(hostWindow)
        } else {
            0
        }
        mCountryCodePanel?.onStatusBar(statusBarH)
    }

}
