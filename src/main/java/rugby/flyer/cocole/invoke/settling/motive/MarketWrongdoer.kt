package rugby.flyer.cocole.invoke.settling.motive

import android.app.Activity

import rugby.flyer.cocole.invoke.settling.BidHelper

/**
 * Payment facade returned by Unity.onPaying(). The game hands in its SettlingListener (with
 * setIPayListener or startPaying) and gets exactly one success() or error() for each pay sheet
 * that opens: success when the pay result says paid, error when it fails or when the sheet is
 * closed without a result.
 */
class MarketWrongdoer private constructor() {

    private var mIPayListener: SettlingListener? = null

    /** True from the moment a pay sheet opens until its result has been delivered. */
    private var mPaying = false

    fun getIPayListener(): SettlingListener? = mIPayListener

    fun setIPayListener(listener: SettlingListener?) {
        mIPayListener = listener
    }

    /**
     * Keeps the listener and starts the payment described by the builder. Returns what
     * MarketVirginiaBuilder.startPaying returns: "" when the sheet (or the login) opened, otherwise
     * the missing field.
     */
    fun startPaying(activity: Activity, builder: MarketVirginiaBuilder, listener: SettlingListener?): String {
        mIPayListener = listener
        return builder.startPaying(activity)
    }

    /** Called when the pay sheet opens. */
    fun payingStart() {
        mPaying = true
    }

    /** Delivers the result of the open pay sheet to the game, once. */
    fun onPayResult(success: Boolean) {
        if (!mPaying) return
        mPaying = false
        if (success) mIPayListener?.success() else mIPayListener?.error()
    }

    /**
     * Called when the pay sheet closes: a sheet closed without a result counts as an error, and
     * the pay helper drops its order and result launcher.
     */
    fun payingEnd() {
        onPayResult(false)
        BidHelper.getInstance().onDestroy()
    }

    companion object {
        private var mInstance: MarketWrongdoer? = null

        @JvmStatic
        fun getInstance(): MarketWrongdoer {
            return mInstance ?: MarketWrongdoer().also { mInstance = it }
        }
    }
}
