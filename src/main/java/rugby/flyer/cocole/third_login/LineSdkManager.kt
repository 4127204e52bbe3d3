package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import signin.SignInStandIn

/** LINE sign-in (over the stand-in in stubs/lib/signin): hands on the account as type "line". */
class LineSdkManager private constructor() {

    fun auth(context: Context, result: (ArizonaGearman) -> Unit) {
        SignInStandIn.signIn(context, "line") { result(ArizonaGearman(it.id, "line", it.name)) }
    }

    fun logOut() {
        SignInStandIn.signOut("line")
    }

    companion object {
        @get:JvmName("instance")
        val instance: LineSdkManager by lazy { LineSdkManager() }

        @JvmStatic
        fun getInstance(): LineSdkManager = instance
    }
}
