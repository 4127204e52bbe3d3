/*
 * Contract through which RiteReceiver hands each received broadcast's context and intent to its
 * listener.
 */
package rugby.flyer.cocole.invoke.blessing.receiver

import android.content.Context
import android.content.Intent

interface RiteListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
