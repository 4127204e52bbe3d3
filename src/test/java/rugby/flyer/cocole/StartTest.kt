/*
 * Checks that the Application declared in the manifest starts the SDK with game id "10001". Also
 * checks that opening a game activity fetches the configuration from the in-process server.
 */
package rugby.flyer.cocole

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.lief.models.UnityPlayApi
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.unity.UnityApp

@RunWith(RobolectricTestRunner::class)
class StartTest : SdkTest() {

    @Test
    fun manifestApplicationInitialisesTheSdk() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is UnityApp)
        assertTrue(Unity.configurator.isReady)
        assertEquals("10001", Unity.configurator.gameId)
    }

    @Test
    fun gameActivityFetchesTheConfiguration() {
        // The lifecycle listener that init() registers asks for the configuration on each new activity.
        Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        // The configuration arrives on another thread, so waitFor runs the main looper until
        // gameApiUrl is set.
        waitFor { Unity.configurator.gameApiUrl != null }
        val api: UnityPlayApi = Unity.configurator.gameApiUrl
        // The parsed protocol must equal the one in the server's fixed configuration reply.
        assertEquals(server.fixed("configuration").asJsonObject["protocol"].asString, api.protocol)
    }
}
