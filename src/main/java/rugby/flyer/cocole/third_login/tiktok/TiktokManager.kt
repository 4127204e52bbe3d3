// Stand-in for the TikTok Open SDK (com.bytedance.sdk.open.tiktok), which no registry here serves:
// only the members this SDK calls. The authorisation step of that SDK cannot run, so logIn() never
// signs anyone in: it reports the failure (toast, log, lastError) through
// TiktokLoginCallBack.onFailure and never calls onAccessToken().
package rugby.flyer.cocole.third_login.tiktok

import android.app.Activity
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import rugby.flyer.cocole.third_login.ThirdLoginStandIn

class TiktokManager private constructor() : ThirdLoginStandIn("TikTok") {

    interface TiktokLoginCallBack {
        /** The signed-in account (open_id, type "TikTok", display name). */
        fun onAccessToken(mAuthCode: ArizonaGearman)

        /** The sign-in failed or was cancelled; [message] says why. */
        fun onFailure(message: String) {}
    }

    fun logIn(activity: Activity, callBack: TiktokLoginCallBack) {
        callBack.onFailure(reportUnavailable(activity))
    }

    fun logOut() {
        signOut()
    }

    companion object {
        @get:JvmName("instance")
        val instance: TiktokManager by lazy { TiktokManager() }

        @JvmStatic
        fun getInstance(): TiktokManager = instance
    }
}
