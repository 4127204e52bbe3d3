// Stand-in for the native store billing screen: no billing SDK or store can be had here, so this
// plain activity takes the order BidHelper hands it and answers "unpaid" (not purchased) through
// the same result the web pay page gives: result code 55 with PayWebViewResult=false.
package rugby.flyer.cocole.extra.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import org.json.JSONObject

import rugby.flyer.cocole.invoke.settling.model.Constants

class ByAndroidPayingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = intent.getStringExtra(EXTRA_DATA) ?: ""
        val payType = try {
            JSONObject(json).optString("payType", "")
        } catch (e: Exception) {
            ""
        }
        Log.d(TAG, "native pay '$payType' is not available: answering unpaid")
        setResult(Constants.RESULT_CODE_5, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, false))
        finish()
    }

    companion object {
        private const val TAG = "ByAndroidPaying"
        const val EXTRA_DATA = "payData"

        /** json: {"payType": ..., "dataJson": the order the server returned from /pay}. */
        @JvmStatic
        fun createIntent(context: Context, json: String): Intent {
            return Intent(context, ByAndroidPayingActivity::class.java).putExtra(EXTRA_DATA, json)
        }
    }
}
