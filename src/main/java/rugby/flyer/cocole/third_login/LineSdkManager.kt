// Stand-in for the LINE Login SDK (com.linecorp.linesdk), which no registry here serves: only the
// members this SDK calls. auth() never signs anyone in: it reports the failure (toast, log, lastError)
// and does not call the result callback, which only accepts a signed-in account.
package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman

class LineSdkManager private constructor() : ThirdLoginStandIn("LINE") {

    /** Starts a LINE login; [result] would receive the account (type "line"). */
    fun auth(context: Context, result: (ArizonaGearman) -> Unit) {
        reportUnavailable(context)
    }

    fun logOut() {
        signOut()
    }

    companion object {
        @get:JvmName("instance")
        val instance: LineSdkManager by lazy { LineSdkManager() }

        @JvmStatic
        fun getInstance(): LineSdkManager = instance
    }
}
