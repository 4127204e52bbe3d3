package rugby.flyer.cocole

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.utils.context.MinaToContext
import rugby.flyer.cocole.page_cycle.PageListen
import rugby.flyer.cocole.unity.Unity
import server.StubServer

/**
 * Base of the SDK's tests: the backend stand-in runs in-process on a free port of 127.0.0.1 and the
 * SDK is pointed at it.
 */
abstract class SdkTest {

    /**
     * Robolectric makes a new Application for every test while the SDK's singletons stay: start the
     * SDK again on this Application, logged out, and point it at the stand-in.
     */
    @Before
    fun startSdk() {
        ShadowLog.stream = System.out
        val app = ApplicationProvider.getApplicationContext<Application>()
        if (sdkApp != null && sdkApp !== app) restartSdk()
        sdkApp = app
        UnitySp.exitLogin()
        Unity.configurator.withGameApiUrl(null).withApiHost(server.url())
    }

    private fun restartSdk() {
        for (owner in listOf<Any>(Unity, PageListen.get())) {
            owner.javaClass.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(owner, false)
        }
        MinaToContext.setContext(ApplicationProvider.getApplicationContext())
        Unity.init()
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        lateinit var server: StubServer
        private var sdkApp: Application? = null

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer.start(0)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }
}
