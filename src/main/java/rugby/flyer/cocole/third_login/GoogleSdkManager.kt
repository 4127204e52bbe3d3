/*
 * Lazily created singleton that signs in through SignInStandIn under "google" and hands the caller
 * an ArizonaGearman of the account's id, the type "google" and the account's name. logOut ignores
 * its context and signs out of the same type.
 */
package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import signin.SignInStandIn

/** Google sign-in (over the stand-in in stubs/lib/signin): hands on the account as type "google". */
class GoogleSdkManager private constructor() {

    fun auth(context: Context, result: (ArizonaGearman) -> Unit) {
        SignInStandIn.signIn(context, "google") { result(ArizonaGearman(it.id, "google", it.name)) }
    }

    fun logOut(context: Context) {
        SignInStandIn.signOut("google")
    }

    companion object {
        @get:JvmName("instance")
        val instance: GoogleSdkManager by lazy { GoogleSdkManager() }

        @JvmStatic
        fun getInstance(): GoogleSdkManager = instance
    }
}
