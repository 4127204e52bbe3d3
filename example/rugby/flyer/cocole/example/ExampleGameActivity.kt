/*
 * Builds a screen of four buttons that call the SDK's Unity facade: login, the user centre, the
 * service centre and a gem purchase. The login and purchase handlers register listeners that
 * append a line to events, so a test can read back which callbacks the SDK fired and in what
 * order. A successful login also reports the player's role to the SDK.
 */
package rugby.flyer.cocole.example

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import rugby.flyer.cocole.invoke.account.motive.AccountListener
import rugby.flyer.cocole.invoke.settling.motive.MarketVirginiaBuilder
import rugby.flyer.cocole.invoke.settling.motive.SettlingListener
import rugby.flyer.cocole.unity.Unity

/**
 * The game's side of the example: one screen whose buttons call the SDK's facade.
 */
class ExampleGameActivity : AppCompatActivity() {

    /** What the SDK handed back, in order. */
    val events = mutableListOf<String>()

    /**
     * Inside apply, this is the Button, so the click lambdas name the activity explicitly with
     * this@ExampleGameActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            addView(Button(context).apply { text = "Login"; setOnClickListener { login() } })
            addView(Button(context).apply { text = "Centre"; setOnClickListener { Unity.userEvent().enterUserCenter(this@ExampleGameActivity) } })
            addView(Button(context).apply { text = "Service"; setOnClickListener { Unity.userEvent().enterServiceCenter(this@ExampleGameActivity) } })
            addView(Button(context).apply { text = "Buy 60 gems"; setOnClickListener { buyGems() } })
        })
    }

    /**
     * Registers the pay listener before the order starts paying, so the listener is already in
     * place for the result, then returns what startPaying returns. The order id is "G" followed by
     * the current millisecond count, so taps in different milliseconds give different ids.
     */
    fun buyGems(): String {
        Unity.onPaying().setIPayListener(object : SettlingListener {
            override fun success() {
                events += "payment: success"
            }

            override fun error() {
                events += "payment: error"
            }
        })
        return MarketVirginiaBuilder().payId("gem_60").order("G" + System.currentTimeMillis()).money("20000")
            .level("12").roleName("Rồng").roleId("r9").info("60 gems").server("s1").startPaying(this)
    }

    /**
     * Returns what onLogin returns. On success the result string is logged and the role is
     * reported: server s1, role r9, level 12. These are the same server, role and level that
     * buyGems sends.
     */
    fun login() = Unity.userEvent().onLogin(this, object : AccountListener {
        override fun onLoginSuccess(res: String) {
            events += "login: $res"
            Unity.onGameRole().setRoleInfo("s1", "Máy chủ 1", "r9", "Rồng", 12)
        }
    })
}
