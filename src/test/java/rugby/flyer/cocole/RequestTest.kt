/*
 * Robolectric tests of the SDK's request path against the in-process server set up by SdkTest.
 * They check that a login post is parsed into an AuthUser, that no token shows up in the logs,
 * that the device id is derived, that refusals carry their code and message, and that a refused
 * token refresh logs the user out. login() blocks by running the main looper until the FuelResult
 * callback has fired.
 */
package rugby.flyer.cocole

import android.provider.Settings
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.FuelResult
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.MD5Util
import rugby.flyer.cocole.sentinel.app_goble.Hole
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class RequestTest : SdkTest() {

    private fun login(name: String, pass: String): FuelResult<AuthUser> {
        var result: FuelResult<AuthUser>? = null
        // forRequest hands over its result through the callback, so result stays null until the
        // reply has been parsed on the main looper.
        doPost("/kkland", listOf("user" to name, "pass" to pass))
            .forRequest(parse = ModelParse(AuthUser::class.java)) { result = it }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun encryptedRequestReachesServerAndComesBackAsModel() {
        val user = server.newUser("lan", "secret", true, "Account")
        val result = login("lan", "secret")
        assertTrue(result.isSuccess)
        assertEquals(user.uid, result.model.userid)
        // The raw reply JSON is kept beside the parsed model and contains the same uid.
        assertTrue(result.json.contains(user.uid))
    }

    @Test
    fun releaseBuildLogsNoRequestOrReplyBody() {
        val user = server.newUser("thu", "secret", true, "Account")
        val okhttp = mutableListOf<String>()
        // A java.util.logging handler collects every message OkHttp's client logger writes during
        // the login.
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { okhttp += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(handler)
        try {
            assertTrue(login("thu", "secret").isSuccess)
        } finally {
            // Removed in finally so that a failed login does not leave the handler on the shared
            // logger for later tests.
            Logger.getLogger("okhttp3.OkHttpClient").removeHandler(handler)
        }
        // The user's token must appear neither in OkHttp's messages nor in the Android log that
        // ShadowLog captured.
        assertFalse((okhttp + ShadowLog.getLogs().map { it.msg }).any { it.contains(user.token) })
    }

    @Test
    fun requestsMakeTheDeviceIdFromAndroidId() {
        Settings.Secure.putString(Unity.getContext().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // The stored uuid is emptied first, so the value checked below must have been made during
        // this request.
        UnitySp.setUuid("")
        login("nobody", "wrong")
        // The expected id is the MD5 of the ANDROID_ID set above. Even a refused login is enough
        // to make and store it.
        assertEquals(MD5Util.toMd5("a1b2c3d4e5f60718"), UnitySp.getUuid())
    }

    @Test
    fun refusedRequestFailsWithServerCodeAndMessage() {
        val result = login("nobody", "wrong")
        assertFalse(result.isSuccess)
        // The refusal's numeric code and the server's message both come back on result.e.
        assertEquals(401, result.e.code)
        assertEquals("Sai tài khoản hoặc mật khẩu", result.e.message)
    }

    @Test
    fun expiredTokenOnRefreshClearsSavedUser() {
        val user = server.newUser("minh", "pw", true, "Account")
        // The saved user has a token the server does not know, so the refresh will be refused.
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${user.uid}","token":"stale"}""", AuthUser::class.java))
        assertFalse(UnitySp.isLoginOut())
        Hole.ins.toRefreshToken = true
        KKThreadProxy.refreshToken()
        waitFor { UnitySp.isLoginOut() }
        // The refresh must have reached /kkidentifier, and waiting for isLoginOut shows that the
        // refusal cleared the saved user.
        assertTrue(server.log.contains("/kkidentifier"))
    }
}
