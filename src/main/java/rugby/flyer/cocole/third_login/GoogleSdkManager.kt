// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which no registry here serves:
// only the members this SDK calls. auth() never signs anyone in: it reports the failure (toast, log,
// lastError) and does not call the result callback, which only accepts a signed-in account.
package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman

class GoogleSdkManager private constructor() : ThirdLoginStandIn("Google") {

    /** Starts a Google sign-in; [result] would receive the account (type "google"). */
    fun auth(context: Context, result: (ArizonaGearman) -> Unit) {
        reportUnavailable(context)
    }

    fun logOut(context: Context) {
        signOut()
    }

    companion object {
        @get:JvmName("instance")
        val instance: GoogleSdkManager by lazy { GoogleSdkManager() }

        @JvmStatic
        fun getInstance(): GoogleSdkManager = instance
    }
}
