/*
 * Relays a matching broadcast to at most one registered listener and ignores the intent's
 * contents. Owners register it with the filter from getIntentFilter.
 */
package rugby.flyer.cocole.invoke.account.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {
    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    /**
     * Every received broadcast triggers onLogInFinish, and nothing happens while no listener is
     * set.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }

    companion object {
        const val LogInFinish = "LogInFinish"
        const val AuthFinishReceiver = "AuthFinishReceiver"

        /**
         * The filter matches only the "user_out_of_token" action, and neither constant above is
         * part of it.
         */
        fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction("user_out_of_token")
            return intentFilter
        }
    }
}
