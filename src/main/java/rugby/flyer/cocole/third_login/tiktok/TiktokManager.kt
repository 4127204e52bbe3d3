/*
 * Signs a user in with TikTok using PKCE. logIn makes a code verifier, keeps it in TiktokACache
 * and sends its SHA-256 challenge to SignInStandIn.authorize. On a worker thread, the returned
 * code is exchanged first for an access token and then for the user's profile. The result comes
 * back on the main thread, either as an ArizonaGearman to the callback or as a network-error
 * toast. The last token is kept in accessToken so logOut can revoke it.
 */
package rugby.flyer.cocole.third_login.tiktok

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.MetaDataUtils
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import rugby.flyer.cocole.third_login.tiktok.uitl.GetUserInfoService
import rugby.flyer.cocole.third_login.tiktok.uitl.NetworkUtils
import rugby.flyer.cocole.third_login.tiktok.uitl.TiktokACache
import signin.SignInStandIn
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.concurrent.thread

/**
 * TikTok sign-in: authorisation with PKCE (over the stand-in in stubs/lib/signin), then the token
 * exchange and the user info from TikTok's API (NetworkUtils), handed on as type "TikTok". The
 * client key, secret and redirect address are the meta-data tiktok_client_key,
 * tiktok_client_secret and tiktok_redirect_uri.
 */
class TiktokManager private constructor() {

    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthCode: ArizonaGearman)
    }

    private var accessToken: String? = null

    fun logIn(activity: Activity, callBack: TiktokLoginCallBack) {
        // 32 random bytes in unpadded URL-safe Base64 give a 43-character verifier, the smallest
        // length PKCE allows.
        val verifier = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, URL_SAFE)
        // Kept in the cache because userOf, running later on another thread, must send this same
        // verifier in the token exchange to match the challenge.
        TiktokACache.getInstance().put(CODE_VERIFIER, verifier)
        val challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()), URL_SAFE)
        SignInStandIn.authorize(activity, challenge) { code ->
            thread {
                // A thrown error is logged and becomes null. A null from userOf ends the same way,
                // so both lead to the toast below.
                val gearman = runCatching { userOf(code) }.onFailure { Log.e(TAG, "TikTok sign-in", it) }.getOrNull()
                // Posted to the main looper so that the callback and the toast run there rather
                // than on the worker thread.
                Handler(Looper.getMainLooper()).post {
                    if (gearman != null) callBack.onAccessToken(gearman)
                    else ToastView.toastInfo(activity, activity.getString(R.string.unity_str_network_connection_exception))
                }
            }
        }
    }

    private fun userOf(code: String): ArizonaGearman? {
        val api = NetworkUtils.createApi(GetUserInfoService::class.java)
        val token = api.getAccessToken(code, meta("tiktok_client_key"), meta("tiktok_client_secret"), "authorization_code",
            meta("tiktok_redirect_uri"), TiktokACache.getInstance().getAsString(CODE_VERIFIER)).execute().body()
        // Stops on a null body, an error or a missing token. The token is stored only after this
        // check passes.
        if (token?.isSuccess() != true) return null
        accessToken = token.accessToken
        val info = api.getUserInfo("Bearer ${token.accessToken}").execute().body()
        val user = info?.data?.user
        return if (info?.isSuccess() == true) ArizonaGearman(user?.openId, "TikTok", user?.displayName) else null
    }

    fun logOut() {
        SignInStandIn.signOut("TikTok")
        // The sign-in session is closed even when no token is held. The revoke request is made
        // only when one was kept.
        val token = accessToken ?: return
        // Cleared before the request so that a second logOut does not revoke the same token again.
        accessToken = null
        // The revoke runs off the main thread, and any failure it meets is dropped by runCatching.
        thread {
            runCatching {
                NetworkUtils.createApi(GetUserInfoService::class.java)
                    .revokeAccess(meta("tiktok_client_key"), meta("tiktok_client_secret"), token).execute()
            }
        }
    }

    companion object {
        private const val TAG = "TiktokManager"
        private const val CODE_VERIFIER = "code_verifier"
        private const val URL_SAFE = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

        /**
         * A missing meta-data key becomes an empty string, so the requests still get a value for
         * it.
         */
        private fun meta(key: String) = MetaDataUtils.getMetaDataInApp(key).orEmpty()

        @get:JvmName("instance")
        val instance: TiktokManager by lazy { TiktokManager() }

        @JvmStatic
        fun getInstance(): TiktokManager = instance
    }
}
