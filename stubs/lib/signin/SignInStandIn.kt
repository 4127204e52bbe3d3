// Stand-in for the sign-in SDKs of Facebook, Google, LINE, Twitter and TikTok, which no registry here
// serves and which are not rebuilt. It plays the provider's side of a sign-in: the account signed in
// with that provider on this device (made on first use, kept in preferences) comes back on the main
// thread, as the SDKs' own callbacks do. The managers in third_login are its callers.
package signin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.util.UUID

object SignInStandIn {

    class Account(val id: String, val name: String)

    private val signedIn = mutableSetOf<String>()

    fun signIn(context: Context, provider: String, result: (Account) -> Unit) {
        val prefs = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE)
        val id = prefs.getString(provider, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(provider, it).apply() }
        signedIn += provider
        Handler(Looper.getMainLooper()).post { result(Account(id, "$provider ${id.take(6)}")) }
    }

    fun signOut(provider: String) {
        signedIn -= provider
    }

    fun isSignedIn(provider: String) = provider in signedIn

    /**
     * TikTok's authorisation step: an authorisation code for the signed-in account, bound to the
     * PKCE challenge, that TikTok's token endpoint (stubs/server/TiktokApi) exchanges for a token.
     */
    fun authorize(context: Context, codeChallenge: String, result: (String) -> Unit) {
        signIn(context, "TikTok") {
            val code = listOf(it.id, it.name, codeChallenge).joinToString("\n")
            result(Base64.encodeToString(code.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
        }
    }
}
