/*
 * Runs the example game end to end under Robolectric against a local StubServer. It points the
 * SDK's configurator at the server, starts ExampleGameActivity, logs in through the SDK's screen,
 * opens the user and service centres, and tries a wallet payment, printing each screen and
 * callback. Because the SDK answers asynchronously, every step waits in settle, which drains the
 * main looper until a condition holds or five seconds pass. Screens the SDK opens are caught as
 * started intents and built by hand from their class names. The server is stopped in finally, so a
 * failing step still shuts it down.
 */
package rugby.flyer.cocole.example

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.flyer.IconWindowFlyer
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.unity.Unity
import server.StubServer

/**
 * Starts the backend stand-in, runs the example game under Robolectric and prints what the SDK did.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    /**
     * Idles the main looper, sleeps 20 ms so background work can post back, and repeats. It runs
     * at least once and stops when condition is true or after 5 000 ms. The default condition is
     * always false, so settle() with no argument waits the full five seconds.
     */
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
            val controller = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
            val game = controller.get()
            // The login must wait until the configuration request has filled gameApiUrl.
            settle { Unity.configurator.gameApiUrl != null }
            println("Configuration from the server: ${Unity.configurator.gameApiUrl}")

            // A player who has an account logs in through the SDK's login screen.
            val player = server.newUser("minh", "matkhau", false, "Account")
            (game.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout)
                .getChildAt(0).performClick()
            // The login button starts an SDK activity instead of calling back at once, so the
            // intent is taken from the shadow and that activity is built with the same intent.
            val intent = shadowOf(game).nextStartedActivity
            println("Screen opened: ${intent.component?.shortClassName}")
            val enter = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            enter.findViewById<EditText>(R.id.ext_account).setText(player.user)
            enter.findViewById<EditText>(R.id.ext_pass).setText(player.pass)
            enter.findViewById<CompoundButton>(R.id.checkbox).isChecked = true
            enter.findViewById<View>(R.id.btn_login).performClick()
            // Waits until the SDK's stored state no longer reads as logged out.
            settle { !UnitySp.isLoginOut() }
            // The game is paused and resumed as when the login screen closes, and settle() then
            // waits the full five seconds before the callbacks are read.
            controller.pause().resume()
            settle()
            println("Game callbacks: ${game.events}")
            // Only the direct children of the content view are checked for an IconWindowFlyer, not
            // deeper views.
            val icon = game.findViewById<android.view.ViewGroup>(android.R.id.content).let { content ->
                (0 until content.childCount).map { content.getChildAt(it) }.any { it is IconWindowFlyer }
            }
            println("Floating icon over the game: $icon")

            Unity.userEvent().enterUserCenter(game)
            // nextStartedActivity hands each started intent out once, so each line prints the
            // screen the previous call just opened.
            println("Screen opened: ${shadowOf(game).nextStartedActivity?.component?.shortClassName} (user centre)")
            Unity.userEvent().enterServiceCenter(game)
            println("Screen opened: ${shadowOf(game).nextStartedActivity?.component?.shortClassName} (service centre)")

            // The player buys gems with the wallet channel of the pay sheet; the stand-in takes no payment and
            // a new wallet holds nothing, so the payment is refused.
            game.buyGems()
            val sheetIntent = shadowOf(game).nextStartedActivity
            println("Screen opened: ${sheetIntent.component?.shortClassName} (pay sheet)")
            val sheet = Robolectric.buildActivity(Class.forName(sheetIntent.component!!.className) as Class<android.app.Activity>, sheetIntent).setup().get()
            val list = sheet.findViewById<android.view.ViewGroup>(R.id.mPayList)
            settle { list.childCount > 0 }
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            val name = { row: View -> row.findViewById<android.widget.TextView>(R.id.mPayName).text.toString() }
            println("Pay channels: ${rows.map(name)}")
            // The current toast is remembered, and the identity check below (!==) ends the wait
            // only when a new toast object appears, even if it has the same text.
            val shown = ShadowToast.getLatestToast()
            // first throws if no pay row carries that name, so a missing wallet channel fails the
            // run.
            rows.first { name(it) == "Ví Cocole" }.performClick()
            settle { ShadowToast.getLatestToast() !== shown }
            println("Wallet payment refused: ${(ShadowToast.getLatestToast().view as android.widget.TextView).text}")
            println("Game callbacks: ${game.events}")
            println("Requests answered by the stand-in: ${server.log}")
        } finally {
            server.stop()
        }
    }
}
