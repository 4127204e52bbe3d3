/*
 * Centered popup that tells the fragment which way it was closed through the public tips_pw flag.
 * The flag is read in the fragment's dismiss callback.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_setting

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.lxj.xpopup.core.CenterPopupView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.unity.Unity

@SuppressLint("ViewConstructor")
class AccountSettingPop(
    context: Context
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.unity_main_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        // For example, a screen 1080 pixels wide caps the popup at 648.
        return (Unity.onScreenWidth() * 0.6f).toInt()
    }

    /**
     * Set to true before dismiss() so that the fragment's onDismiss callback can see it. The exit
     * button leaves it false.
     */
    var tips_pw = false
    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // System UI is hidden again once the popup closes.
        context.hideSysUI()
    }


}
