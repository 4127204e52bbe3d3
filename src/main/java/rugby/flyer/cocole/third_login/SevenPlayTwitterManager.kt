package rugby.flyer.cocole.third_login

import android.app.Activity
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import signin.SignInStandIn

/** Twitter sign-in (over the stand-in in stubs/lib/signin): hands on the account as type "twitter". */
class SevenPlayTwitterManager private constructor() {

    interface AuthTwitterCallback {
        fun success(mArizonaGearman: ArizonaGearman)
    }

    /** True once [twitterInit] has run (at SDK start, from Unity.init). */
    var isInit = false
        private set

    fun twitterInit() {
        isInit = true
    }

    fun logIn(activity: Activity, callback: AuthTwitterCallback) {
        if (!isInit) twitterInit()
        SignInStandIn.signIn(activity, "twitter") { callback.success(ArizonaGearman(it.id, "twitter", it.name)) }
    }

    fun logOut() {
        SignInStandIn.signOut("twitter")
    }

    companion object {
        @get:JvmName("instance")
        val instance: SevenPlayTwitterManager by lazy { SevenPlayTwitterManager() }

        @JvmStatic
        fun getInstance(): SevenPlayTwitterManager = instance
    }
}
