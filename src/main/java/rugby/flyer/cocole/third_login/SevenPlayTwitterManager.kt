// Stand-in for Twitter Kit (com.twitter.sdk.android), which is discontinued and which no registry here
// serves: only the members this SDK calls. logIn() never signs anyone in: it reports the failure
// (toast, log, lastError) through AuthTwitterCallback.onFailure and never calls success().
package rugby.flyer.cocole.third_login

import android.app.Activity
import android.util.Log
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman

class SevenPlayTwitterManager private constructor() : ThirdLoginStandIn("Twitter") {

    interface AuthTwitterCallback {
        /** The signed-in account (type "twitter"). */
        fun success(mArizonaGearman: ArizonaGearman)

        /** The sign-in failed or was cancelled; [message] says why. */
        fun onFailure(message: String) {}
    }

    /** True once [twitterInit] has run (at SDK start, from Unity.init). */
    var isInit = false
        private set

    fun twitterInit() {
        isInit = true
        Log.i(TAG, "Twitter sign-in stand-in initialised")
    }

    fun logIn(activity: Activity, callback: AuthTwitterCallback) {
        if (!isInit) twitterInit()
        callback.onFailure(reportUnavailable(activity))
    }

    fun logOut() {
        signOut()
    }

    companion object {
        @get:JvmName("instance")
        val instance: SevenPlayTwitterManager by lazy { SevenPlayTwitterManager() }

        @JvmStatic
        fun getInstance(): SevenPlayTwitterManager = instance
    }
}
