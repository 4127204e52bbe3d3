package rugby.flyer.cocole.lief.bid

import android.app.Activity
import android.content.Context
import rugby.flyer.cocole.lief.models.settling.SettlingModel

/**
 * The life of a payment helper: set up per activity, the server's pay version, the pay channels
 * for an order (T is the channel list), paying and its result, checking unfinished orders, and
 * release.
 */
interface BidHelperCycle<T> {

    /** Set-up for a newly created activity. */
    fun init(activity: Activity?)

    /** Whether an order is paid at once, without choosing a channel. */
    fun isImmediacyToPay(): Boolean

    /** The pay version the server announced. */
    fun onPayIngVersion(mVersion: Int)

    /** Looks for unfinished orders of earlier sessions. */
    fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)

    /** Pays the order. */
    fun toPay(mContext: Context?, mParam: SettlingModel?)

    fun setPlayResultListener(playResultListener: OnBidResultListener?)

    fun getPlayResListener(): OnBidResultListener?

    /** Fetches the pay channels for the order: success with the list, or error code and message. */
    fun getPayListChanel(mParam: SettlingModel?, mISuccess: (T) -> Unit, mIError: (Int?, String) -> Unit)

    /** Releases what the helper holds. */
    fun onDestroy()
}
