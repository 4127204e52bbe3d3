// Stand-in for the Facebook Login SDK (com.facebook.login), which no registry here serves: only the
// members this SDK calls. resultRegister() never signs anyone in: it reports the failure (toast, log,
// lastError) and does not call the result callback, which only accepts a signed-in account.
package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman

class FaceBookSdkManager private constructor() : ThirdLoginStandIn("Facebook") {

    /** Starts a Facebook login; [result] would receive the account (type "facebook"). */
    fun resultRegister(context: Context, result: (ArizonaGearman) -> Unit) {
        reportUnavailable(context)
    }

    fun logout() {
        signOut()
    }

    companion object {
        @get:JvmName("instance")
        val instance: FaceBookSdkManager by lazy { FaceBookSdkManager() }

        @JvmStatic
        fun getInstance(): FaceBookSdkManager = instance
    }
}
