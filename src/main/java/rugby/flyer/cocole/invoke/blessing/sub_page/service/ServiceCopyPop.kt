/*
 * Centered XPopup dialog that shows one line of text built from mTitle. Tapping that text sets
 * onIntent and closes the popup, so code that watches the dismissal can tell a tap from other ways
 * of closing. mTitle must be set before the popup is created, because onCreate formats it into the
 * text only once.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.unity.Unity

class ServiceCopyPop(context: Context) : CenterPopupView(context) {

    private var mCopyTxt: TextView? = null

    /**
     * Takes the larger screen side so the width is the same in either orientation; for example,
     * 1080x2340 gives 2340, and 0.4 of that is 936.
     */
    private val mScreenWidth = if (Unity.onScreenWidth() > Unity.onScreenHeight()) {
        Unity.onScreenWidth()
    } else {
        Unity.onScreenHeight()
    }

    var onIntent = false

    var mTitle = ""

    override fun getImplLayoutId(): Int {
        return R.layout.unity_service_copy_pop
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)
        mCopyTxt?.run {
            text = Unity.getContext().getString(R.string.unity_july_third_app_intent_to, mTitle)
        }
        mCopyTxt?.run {
            setOnClickListener {
                // Set before dismiss, so the flag is already true by the time the popup finishes
                // closing.
                onIntent = true
                dismiss()
            }
        }
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.4F).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.4F).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
