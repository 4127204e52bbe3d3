// Shared part of the sign-in stand-ins in this folder. The Facebook, Google, LINE, Twitter and TikTok
// sign-in SDKs cannot be had (no registry here serves them), so every manager extends this: a sign-in
// attempt never succeeds; it reports the failure to the user and to the caller's failure callback
// where the caller's code defines one, and never fakes an account.
package rugby.flyer.cocole.third_login

import android.content.Context
import android.util.Log
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.unity.Unity

abstract class ThirdLoginStandIn(
    /** Name shown to the user, e.g. "Facebook". */
    val providerName: String
) {
    /** Message of the last failed sign-in attempt, or null before any attempt. */
    var lastError: String? = null
        private set

    /** Number of sign-in attempts made through this manager since the app started. */
    var attempts: Int = 0
        private set

    /**
     * Reports a sign-in attempt that cannot be carried out: logs it, shows it as a toast and
     * returns the message so that callers with a failure callback can pass it on.
     */
    protected fun reportUnavailable(context: Context?): String {
        attempts++
        val ctx = context ?: Unity.getContext()
        val msg = ctx.getString(R.string.unity_str_third_login_unavailable, providerName)
        lastError = msg
        Log.w(TAG, "$providerName sign-in: $msg")
        ToastView.toastInfo(ctx, msg)
        return msg
    }

    /** Signing out has no SDK session to end here; it only forgets the last error. */
    protected fun signOut() {
        Log.i(TAG, "$providerName sign-out")
        lastError = null
    }

    companion object {
        const val TAG = "ThirdLogin"
    }
}
