/*
 * Loads the details of one service question and shows them in a bottom popup. The popup never
 * grows past 70% of the screen height. The caller sets questionId before showing the popup.
 * onCreate then binds the views and posts the request. The reply drives the StateLayout from
 * loading to content, or to error with a message. The content field is rendered as HTML, and its
 * images load into the same TextView.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.core.BottomPopupView
import org.json.JSONObject
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.views.htmltextview.HtmlFormatter
import rugby.flyer.cocole.lief.views.htmltextview.HtmlFormatterBuilder
import rugby.flyer.cocole.lief.views.htmltextview.HtmlHttpImageGetter
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class ServiceMoreMsgPop(context: Context)  : BottomPopupView(context) {
    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    /**
     * Must be set before the popup is created, since onCreate sends it straight away; an unset
     * value is posted as an empty question_id.
     */
    var questionId: String = ""
    override fun getImplLayoutId(): Int {
        return R.layout.unity_service_more_msg_pop
    }

    override fun onCreate() {
        super.onCreate()
        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)
        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }
        // The request is sent from onCreate, so the views above must already be bound when the
        // reply callback writes to them.
        getServiceMoreMsgMore()
    }

    /**
     * On success, any exception thrown while parsing shows the generic data-exception text. On
     * failure, the error's own message is shown, or the no-network text when there is none.
     */
    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()
        doPost(
            "/kkservingQuInfo",
            listOf("question_id" to questionId),
        ).forRequestString {
            if (it.isSuccess) {
                try {
                    parseData(it.json)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.setErrorTextEx(Unity.getContext().getString(R.string.unity_data_exception))
                    mLoading?.showError()
                }
            } else {
                mLoading?.setErrorTextEx(it.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network))
                mLoading?.showError()
            }
        }
    }

    private fun parseData(json: String?) {
        // A null body throws here, and so does a missing "info" object below. The caller's catch
        // turns both into the data-exception state.
        JSONObject(json!!).run {
            getJSONObject("info").run {
                // optString gives an empty string when "title" or "content" is missing, so those
                // cases show blank text rather than failing.
                mTitle?.text = optString("title")
                val html: Spanned = HtmlFormatter.formatHtml(
                    HtmlFormatterBuilder()
                        .setHtml(optString("content"))
                        .setImageGetter(HtmlHttpImageGetter(mContent, true))
                )
                mContent?.text = html
            }
        }
    }

    override fun getMaxHeight(): Int {
        // For example, a 2000 px screen caps the popup at 1400 px.
        return (Unity.onScreenHeight() * .7f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
}
