/*
 * Centered popup that fetches one gift pack and lets the user copy its code. onCreate looks up the
 * views, wires the copy button and at once posts the id from setGiftId to /kkpack, so setGiftId
 * must be called before the popup is created. The state layout shows loading, then either content
 * or an error. parseGift fills the texts and stores the full code, which onClick copies, reports
 * to analytics and shows in a toast. Width is half the longer screen side, and dismissing hides
 * the system UI again.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.lxj.xpopup.core.CenterPopupView

import org.json.JSONObject

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil

class RitePop(context: Context): CenterPopupView(context), View.OnClickListener {

    private var mStateLayout: StateLayout? = null
    private var mGiftId = ""
    fun setGiftId(mGiftId: String): RitePop {
        this.mGiftId = mGiftId
        return this
    }

    /**
     * The longer side is used so the width stays the same in either orientation, e.g. 2400x1080
     * gives a 1200 px popup.
     */
    private val mScreenWidth = Math.max(Unity.onScreenWidth(), Unity.onScreenHeight())

    // Full gift code as returned by the server; the button only shows a shortened form
    private var code = ""

    override fun getImplLayoutId(): Int {
        return R.layout.unity_main_gift_bag_pop
    }

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        // Button clicks go through onClick, which checks for this same id.
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        doPost("/kkpack", listOf(("id" to mGiftId))).forRequestString { response ->
            if (response.isSuccess) {
                try {
                    // getString throws on a missing explain or code key, and the catch turns that
                    // into the error state. content uses optString, so a missing value becomes
                    // empty.
                    parseGift(response.json)
                    mStateLayout?.showContent()
                }catch (e: Exception){ e.printStackTrace(); mStateLayout?.showError()}
            } else {
                // Falls back to a network-unavailable message when there is no exception message.
                mStateLayout?.setErrorTextEx(response.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network))
                mStateLayout?.showError()
            }
        }
    }


    private var copy: TextView? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private fun parseGift(response: String) {
        val json = JSONObject(response)
        val content = json.optString("content")
        val explain = json.getString("explain")
        val code = json.getString("code")
        this.code = code
        // Only the first 8 characters go on the button, e.g. "ABCDEFGHIJ" shows "ABCDEFGH".
        val giftCode = (if (code.length > 8) code.substring(0,8) else code)
        copy?.text = Unity.getContext().getString(R.string.unity_str_copy_conversion_code_1, giftCode)
        methods?.text = explain
        info?.text = content
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cs_gb_item_get) {
            // Nothing is copied until a successful parse has stored the code.
            if (code.isEmpty()) return
            ClipboardUtils.copyText(code)
            // A non-numeric gift id is reported as 0.
            AnalyticsEventUtil.getInstance().receiveLevelPackageEvent(mGiftId.toIntOrNull() ?: 0)
            ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_july_copy).tr() + ":" + code)
        }
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Runs after dismissal to hide the system bars again.
        context.hideSysUI()
    }
}
