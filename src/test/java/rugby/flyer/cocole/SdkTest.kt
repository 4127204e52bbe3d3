package rugby.flyer.cocole

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import com.github.kittinunf.fuel.core.FuelManager
import java.util.concurrent.ThreadPoolExecutor
import org.junit.After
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

    /**
     * Ends each test only once what it started has answered: the stand-in, Fuel's request threads,
     * the coroutine workers and OkHttp's threads (requests, images) have stayed idle for 100 ms and
     * the main looper has run what they posted. An answer that came later would run in the next
     * test's set-up, before its Application exists.
     */
    @After
    fun awaitAnswers() {
        var quietSince = System.currentTimeMillis()
        waitFor {
            if (answering()) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince >= 100
        }
    }

    private fun answering(): Boolean {
        val fuel = FuelManager.instance.executorService as ThreadPoolExecutor
        return server.answering() || fuel.activeCount > 0 || fuel.queue.isNotEmpty() || !shadowOf(Looper.getMainLooper()).isIdle ||
            Thread.getAllStackTraces().keys.any {
                it.state == Thread.State.RUNNABLE && (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("OkHttp"))
            }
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
