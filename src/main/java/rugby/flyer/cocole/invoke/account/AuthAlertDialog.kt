/*
 * Centered XPopup dialog that asks the user to accept terms before login. onCreate builds a
 * message from the configured protocol text and a localized notice whose key text opens the
 * privacy policy page. Agree sets isAgree to true and dismisses. Disagree swaps to a second layout
 * and keeps the dialog open, so callers should read isAgree after dismissal.
 */
package rugby.flyer.cocole.invoke.account

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.utils.JssSpannableString
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.unity.Unity

class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {
    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    /**
     * Holds the last button choice; it stays false unless the agree button was pressed.
     */
    var isAgree = false

    override fun onCreate() {
        super.onCreate()

        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)

        intArrayOf(
            R.id.btn_agree,
            R.id.btn_nu_agree
        ).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }


        val contentTv = findViewById<TextView>(R.id.tv_message_content)
        // LinkMovementMethod is needed for the clickable span set below to receive taps.
        contentTv.movementMethod = LinkMovementMethod.getInstance()

        var protocol = Unity.getConfigurator().getGameApiUrl()?.protocol ?: ""
        // The raw string matches a literal backslash followed by n, so escaped line breaks from
        // the config become real newlines.
        if (protocol.isNotEmpty()) protocol = protocol.replace("""\n""", "\n")

        val key = Unity.getContext().getString(R.string.unity_login_tip_2)
        val content = Unity.getContext().getString(R.string.unity_str_login_alert_dialog_content, key)

        // The text is protocol followed by content, with key passed into content as its format
        // argument; the click handler below is attached to this same spannable.
        val s = JssSpannableString(context, protocol + content)
            .first(content)
            .bold()
            .first(key)
            .textColor(R.color.unity_cs_line)
        contentTv.text = s.onClick(contentTv, R.color.unity_cs_line) {

            WebViewActivity.entry(
                Unity.getContext(),
                Unity.getContext().getString(R.string.unity_str_privacy_policy),
                null,
                UnityApi.policyIdeal()
            )
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.unity_main_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                // Nothing in this class switches back to the first layout, so the dialog stays on
                // the second one until dismissed.
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Caps the popup at 60% of the screen width, e.g. a 1920 px screen gives 1152.
     */
    override fun getMaxWidth(): Int {
        return (Unity.onScreenWidth() * 0.6f).toInt()
    }


    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
