package rugby.flyer.cocole.ads

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.Adjust
import com.google.android.gms.measurement.AppMeasurementService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.account.motive.AccountProxy
import rugby.flyer.cocole.invoke.settling.motive.MarketVirginiaBuilder
import rugby.flyer.cocole.invoke.settling.motive.SettlingListener
import rugby.flyer.cocole.invoke.settling.TransactActivity
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.unity.UnityApp
import server.ProfileApi
import java.io.File
import java.io.ObjectInputStream

/**
 * Sign-up, login and order events reach Adjust (its package queue) and Firebase (the measurement
 * service's log) through AnalyticsEventUtil. Both start with the SDK on the Application, so this
 * class has its own: it grants the install-time permissions that Robolectric leaves out and binds
 * Firebase's in-app measurement service. Instrumenting the analytics package gives the class a
 * sandbox of its own, so that they start on that Application and not in an earlier test. Firebase
 * schedules its upload by an alarm, which Robolectric does not fire.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AnalyticsTest.App::class, instrumentedPackages = ["rugby.flyer.cocole.utils.ads"])
class AnalyticsTest : SdkTest() {

    class App : UnityApp() {
        override fun onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
            ShadowLog.setLoggable("FA", Log.VERBOSE)
            super.onCreate()
            // Adjust keeps its packages and sends nothing off the machine.
            Adjust.setOfflineMode(true)
            val measurement = Robolectric.buildService(AppMeasurementService::class.java).create().get()
            shadowOf(this).setComponentNameAndServiceForBindService(
                ComponentName(this, AppMeasurementService::class.java), measurement.onBind(Intent("com.google.android.gms.measurement.START")))
        }
    }

    private val game by lazy { Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get() }

    /** The game's login call; returns the first panel of the login screen it opens. */
    private fun login(): View {
        AccountProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(Unity.userEvent(), 0)
        game.login()
        val screen = Robolectric.buildActivity(EnterActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        return screen.findViewById<NeoPossess>(R.id.mRootContainer).lastViewHolderContentView!!.apply {
            findViewById<CheckBox>(R.id.checkbox).isChecked = true
        }
    }

    /** The parameters of the packages that Adjust keeps to send (none while it is writing them). */
    private fun adjust(): List<Map<String, String>> = runCatching {
        ObjectInputStream(File(game.filesDir, "AdjustIoPackageQueue").inputStream()).use { it.readObject() as List<*> }
            .map { (it as ActivityPackage).parameters }
    }.getOrDefault(emptyList())

    private fun firebase(name: String) = ShadowLog.getLogsForTag("FA").map { it.msg }.filter { it.startsWith("Logging event: origin=app,name=$name,") }

    @Test
    fun signUpLoginAndOrderEventsReachAdjustAndFirebase() {
        Unity.configurator.firstLaunched(false)
        game
        waitFor { Unity.configurator.gameApiUrl != null && Unity.configurator.gameBackground != null }
        // A new guest is a sign-up; logging in again with the saved guest is a login.
        val other = login().apply { findViewById<View>(R.id.tv_other_login).performClick() }.rootView
        other.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        other.findViewById<View>(R.id.btn_dialog_s).performClick()
        waitFor { game.events.size == 1 }
        val uid = UnitySp.getUserid()
        Unity.userEvent().onExitLogin(game)
        login().findViewById<View>(R.id.btn_login).performClick()
        waitFor { game.events.size == 2 }
        // A wallet order, paid at once from a credited balance.
        ProfileApi.WALLETS[uid] = "20000.00"
        var paid = false
        Unity.onPaying().setIPayListener(object : SettlingListener {
            override fun success() { paid = true }
            override fun error() {}
        })
        // No currency given: the events take the code of the SDK's locale, VND (not its symbol ₫).
        MarketVirginiaBuilder().payId("gem_60").order("G-ads").money("20000").currencyUnit(null).level("12").roleName("Lan")
            .roleId("r1").info("60 gems").server("s1").startPaying(game)
        val sheet = Robolectric.buildActivity(TransactActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val list = sheet.findViewById<android.view.ViewGroup>(R.id.mPayList)
        waitFor { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mPayName).text == "Ví Cocole" }.performClick()
        waitFor { paid }
        waitFor { adjust().any { it["event_token"] == "pu0001" } && firebase("purchase").isNotEmpty() }
        // Adjust: one event each, by the tokens in adjust_event_tokens, with the values passed.
        val adjust = adjust().associateBy { it["event_token"] }
        assertTrue(adjust.keys.containsAll(listOf("su0001", "lg0001", "pe0001")))
        assertTrue(adjust["ui0001"]!!["callback_params"]!!.contains("\"userId\":\"$uid\""))
        val order = adjust["pu0001"]!!
        assertEquals(listOf("20000.00000", "VND", "G-ads"), listOf(order["revenue"], order["currency"], order["deduplication_id"]))
        assertTrue(order["callback_params"]!!.contains("\"transaction_id\":\"G-ads\""))
        // Firebase: the same events with their parameters.
        assertTrue(firebase("userid").single().contains("value=$uid"))
        assertEquals(listOf(1, 1), listOf(firebase("sign_up").size, firebase("login").size))
        assertTrue(firebase("purchase").single().contains("value=20000.0, currency=VND, content_type=yxpay, content=$uid, transaction_id=G-ads"))
    }
}
