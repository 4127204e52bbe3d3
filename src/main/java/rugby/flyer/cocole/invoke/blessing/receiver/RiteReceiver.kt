/*
 * Broadcast receiver with no logic of its own. onReceive passes every broadcast to the listener
 * set through setListenerReceiver, and does nothing while that listener is null. The companion
 * holds the action names and builds the filter to register the receiver with.
 */
package rugby.flyer.cocole.invoke.blessing.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class RiteReceiver : BroadcastReceiver() {
    private var mListenerReceiver: RiteListenerReceiver? = null

    fun setListenerReceiver(mListenerReceiver: RiteListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    companion object {
        /**
         * Token Expired.
         */
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"

        fun getIntentFilter(): IntentFilter {
            val filter = IntentFilter()
            // The filter matches only this action; GIFT_BAG_V2_RESULT is not added here.
            filter.addAction(USER_INFO_OUT_TOKEN)
            return filter
        }
    }
}
