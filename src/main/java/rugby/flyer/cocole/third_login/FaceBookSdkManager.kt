/*
 * Lazily created singleton that signs in through SignInStandIn under the type "facebook". It turns
 * the returned account's id and name into an ArizonaGearman for the caller, and logout signs out
 * of the same type.
 */
package rugby.flyer.cocole.third_login

import android.content.Context
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import signin.SignInStandIn

/** Facebook sign-in (over the stand-in in stubs/lib/signin): hands on the account as type "facebook". */
class FaceBookSdkManager private constructor() {

    fun resultRegister(context: Context, result: (ArizonaGearman) -> Unit) {
        SignInStandIn.signIn(context, "facebook") { result(ArizonaGearman(it.id, "facebook", it.name)) }
    }

    fun logout() {
        SignInStandIn.signOut("facebook")
    }

    companion object {
        @get:JvmName("instance")
        val instance: FaceBookSdkManager by lazy { FaceBookSdkManager() }

        @JvmStatic
        fun getInstance(): FaceBookSdkManager = instance
    }
}
