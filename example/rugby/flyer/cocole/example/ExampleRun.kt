package rugby.flyer.cocole.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rugby.flyer.cocole.unity.Unity
import server.StubServer

/**
 * Starts the backend stand-in, runs the example game under Robolectric and prints what the SDK did.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    private fun settle(condition: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < deadline)
    }

    @Test
    fun run() {
        val server = StubServer.start(0)
        try {
            println("SDK started: configurator ready=${Unity.configurator.isReady}, game=${Unity.configurator.gameId}")
            Unity.configurator.withApiHost(server.url())
            val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
            settle { Unity.configurator.gameApiUrl != null }
            println("Configuration from the server: ${Unity.configurator.gameApiUrl}")
            println("Requests answered: ${server.log}")
            println("Events: ${game.events}")
        } finally {
            server.stop()
        }
    }
}
