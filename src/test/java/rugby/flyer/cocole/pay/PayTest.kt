/*
 * Drives the payment flow under Robolectric against the test server: each test logs a user in,
 * starts a payment from the game screen with MarketVirginiaBuilder.startPaying, builds the
 * TransactActivity it launched and taps a channel row. A tap leads to one of several paths: an
 * immediate wallet charge, a web pay page, a billing screen, a browser view intent or a conversion
 * page. Helpers turn each launched intent into a built activity and hand its result back to the
 * sheet. Outcomes are read from the calls list fed by the registered SettlingListener, from the
 * server's order and wallet maps, and from toasts, and every opened sheet is kept so destroySheets
 * can end it after the test.
 */
package rugby.flyer.cocole.pay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.extra.extra.ByAndroidPayingActivity
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.settling.TransactActivity
import rugby.flyer.cocole.invoke.settling.motive.MarketVirginiaBuilder
import rugby.flyer.cocole.invoke.settling.motive.SettlingListener
import rugby.flyer.cocole.invoke.settling.ui.PayWebViewActivityPanel
import rugby.flyer.cocole.invoke.settling.ui.widgets.PayWebView
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.unity.Unity
import server.PayApi
import server.ProfileApi
import java.net.URL
import java.time.Duration
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class PayTest : SdkTest() {

    /**
     * Outcome log with one entry per listener callback, in order; tests compare it to exact lists
     * to prove a result is reported once and that refused attempts report nothing.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : SettlingListener {
        override fun success() { calls += "success" }
        override fun error() { calls += "error" }
    }
    /**
     * Built at most once per test, on first use; setup() runs create, start and resume, so the
     * game screen's resume work has run before the caller continues.
     */
    private val game by lazy { Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get() }

    /** Logs in after the game screen is up (its first resume may refresh the token of a saved user). */
    private fun login(): String {
        game
        val u = server.newUser("pay${server.nextId()}", "pw", true, "Account")
        // Stores the new user's id and token as the logged-in user, which startPaying checks;
        // without it the payment opens EnterActivity instead of the sheet.
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${u.uid}","token":"${u.token}"}""", AuthUser::class.java))
        return u.uid
    }

    /**
     * The default money of 20000 is below the bank-transfer threshold that the channel test relies
     * on. Each call gets a fresh order id unless one is passed; refusedOrderToastsAndKeepsTheSheet
     * passes the same id twice to get the duplicate refusal.
     */
    private fun builder(money: String = "20000", order: String = "G${server.nextId()}") = MarketVirginiaBuilder()
        .payId("gem_60").order(order).money(money).level("12").roleName("Lan").roleId("r1")
        .info("60 gems").server("s1")

    /** Starts the payment as the game does and opens the pay sheet it asks for. */
    private fun openSheet(b: MarketVirginiaBuilder = builder()): ActivityController<TransactActivity> {
        // Registered before startPaying so that the sheet's outcome lands in calls.
        Unity.onPaying().setIPayListener(listener)
        // An empty string means every field was present; a missing field returns a message instead
        // and no sheet is started.
        assertEquals("", b.startPaying(game))
        // nextStartedActivity removes the intent from the shadow's queue, so a later call sees the
        // next started activity or null.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(TransactActivity::class.java.name, intent.component?.className)
        // The intent is replayed into a built TransactActivity, and the controller is recorded so
        // destroySheets can tear it down.
        return Robolectric.buildActivity(TransactActivity::class.java, intent).setup().also { sheets += it }
    }

    /**
     * Declared after openSheet, but it is initialised at construction, and every use happens later
     * inside a test.
     */
    private val sheets = mutableListOf<ActivityController<TransactActivity>>()

    /** Closed sheets are destroyed as the system would, which ends the payment (payingEnd). */
    @After
    fun destroySheets() = sheets.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Null when no toast has been shown or its view is not a TextView, so waitFor conditions
     * comparing it to a string just stay false.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun channels(sheet: Activity): ViewGroup {
        val list = sheet.findViewById<ViewGroup>(R.id.mPayList)
        // Channel rows arrive asynchronously, so callers only read or tap rows once at least one
        // child exists.
        waitFor { list.childCount > 0 }
        return list
    }

    private fun tap(sheet: Activity, name: String) {
        // first throws if no row has that name, which fails the test.
        val list = channels(sheet)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mPayName).text == name }.performClick()
    }

    /** Taps a channel and returns the pay screen it opens. */
    private fun payScreen(sheet: Activity, name: String): Intent {
        tap(sheet, name)
        var next: Intent? = null
        // Polls until the sheet has started an activity and captures that intent; deliver later
        // answers exactly this request.
        waitFor { shadowOf(sheet).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Hands the result that the pay screen finished with back to the sheet, as the system does. */
    private fun deliver(sheet: Activity, launched: Intent, payScreen: Activity) {
        val shadow = shadowOf(payScreen)
        // Passes the pay screen's resultCode and result intent as the answer to the launching
        // intent; the sheet's result handling then decides whether to report.
        shadowOf(sheet).receiveResult(launched, shadow.resultCode, shadow.resultIntent)
        waitFor { true }
    }

    /** Sets the order of a pay-page address paid, as only a test may. */
    private fun setPaid(pageUrl: String) {
        // Takes the digits after id= in the page address as the order key and marks that order
        // paid; for an address containing ?id=42 it sets PayApi.orders["42"]. The !! makes the
        // test fail if there is no id or no such order.
        PayApi.orders[Regex("id=(\\d+)").find(pageUrl)!!.groupValues[1]]!!.state = "paid"
    }

    @Test
    fun loggedOutOpensLoginFirstAndNoSheet() {
        Unity.onPaying().setIPayListener(listener)
        // Without a login startPaying still returns empty, but the game opens EnterActivity; the
        // following null shows that no sheet was queued behind it.
        assertEquals("", builder().startPaying(game))
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun missingFieldGivesToastAndTheLastMissingName() {
        login()
        // Both payId and server are blank, yet only the server message comes back, so the returned
        // text names the last missing field; a toast is also shown.
        assertEquals("what is the Server", builder().payId("").server("").startPaying(game))
        assertEquals("Thông tin đơn hàng chưa đầy đủ", toast())
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun sheetShowsChannelsForTheAmountAndOutsideTapEndsPaying() {
        login()
        val controller = openSheet()
        val sheet = controller.get()
        val list = channels(sheet)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.mPayName).text }
        // Bank transfer starts at 50 000 VND, so it is not offered for 20 000.
        assertEquals(listOf("Ví Cocole", "Ví MoMo", "Google Play", "Số tiền khác"), names)
        // Tapping outside the list finishes the sheet, but the error is reported only once the
        // controller destroys it.
        sheet.findViewById<View>(R.id.mPayingZone).performClick()
        assertTrue(sheet.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(listOf("error"), calls)
    }

    @Test
    fun newAccountsWalletIsRefusedAndNothingIsReported() {
        login()
        // The new account has no wallet balance, so the charge is refused with a toast, nothing is
        // reported and no order exists for G-poor.
        val sheet = openSheet(builder(order = "G-poor")).get()
        tap(sheet, "Ví Cocole")
        waitFor { toast() == "Số dư ví không đủ" }
        assertTrue(calls.isEmpty() && !sheet.isFinishing && PayApi.orders.values.none { it.gameOrder == "G-poor" })
    }

    @Test
    fun walletPaysAtOnceFromTheBalanceAndReportsOnce() {
        val uid = login()
        // 50000.00 minus the default charge of 20000 leaves the 30000.00 checked below.
        ProfileApi.WALLETS[uid] = "50000.00"
        val controller = openSheet(builder(order = "G-wallet"))
        val sheet = controller.get()
        tap(sheet, "Ví Cocole")
        waitFor { calls.isNotEmpty() }
        // single also fails if the order was created more than once.
        assertEquals("paid", PayApi.orders.values.single { it.gameOrder == "G-wallet" }.state)
        assertEquals("30000.00", ProfileApi.WALLETS[uid])
        assertTrue(sheet.isFinishing)
        controller.pause().stop().destroy()
        // A resumed game screen runs the history query; nothing is reported twice.
        Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        waitFor { true }
        assertEquals(listOf("success"), calls)
    }

    @Test
    fun webPageLeavesTheOrderUnpaidAndAnOrderSetPaidLinksBack() {
        login()
        val sheet = openSheet().get()
        // Backing out of the pay page: the sheet stays and nothing is reported.
        var launched = payScreen(sheet, "Ví MoMo")
        assertEquals(PayWebViewActivityPanel::class.java.name, launched.component?.className)
        // The page is built from the launched intent; onBackPressed gives it the result that
        // deliver forwards to the sheet.
        var page = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, launched).setup().get()
        page.onBackPressed()
        deliver(sheet, launched, page)
        assertTrue(calls.isEmpty() && !sheet.isFinishing)
        // The page has no way to pay; an order that the test sets paid links back with payResult=1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a row takes one tap a second
        launched = payScreen(sheet, "Ví MoMo")
        page = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, launched).setup().get()
        val web = page.findViewById<ViewGroup>(R.id.web_container).getChildAt(0) as PayWebView
        val pageUrl = shadowOf(web).lastLoadedUrl
        // The only anchor id on the fetched page is cancel.
        assertEquals(listOf("cancel"), Regex("<a id=\"(\\w+)\"").findAll(URL(pageUrl).readText()).map { it.groupValues[1] }.toList())
        setPaid(pageUrl)
        // The page is fetched again after setPaid, so the back link it returns reflects the paid
        // state.
        val back = Regex("id=\"back\" href=\"([^\"]+)\"").find(URL(pageUrl).readText())!!.groupValues[1]
        // True means the page's WebViewClient handles the back link itself rather than loading it,
        // and it finishes the page.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, back))
        assertTrue(page.isFinishing)
        deliver(sheet, launched, page)
        assertEquals(listOf("success"), calls)
    }

    @Test
    fun nativeBillingAnswersUnpaid() {
        login()
        val sheet = openSheet().get()
        val launched = payScreen(sheet, "Google Play")
        assertEquals(ByAndroidPayingActivity::class.java.name, launched.component?.className)
        // The billing screen is built and delivered without any purchase, so the sheet receives
        // its default result and reports error.
        val billing = Robolectric.buildActivity(ByAndroidPayingActivity::class.java, launched).setup().get()
        deliver(sheet, launched, billing)
        assertEquals(listOf("error"), calls)
    }

    @Test
    fun browserOrderSetPaidIsReportedOnceByTheResumedSheet() {
        login()
        // 60000 reaches the 50 000 threshold, so the bank-transfer row is offered.
        val controller = openSheet(builder(money = "60000"))
        val sheet = controller.get()
        // A browser on the device, so that the view intent resolves.
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        shadowOf(sheet.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
            })
        }
        val view = payScreen(sheet, "Thẻ ngân hàng")
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Back from the browser unpaid: the resume query finds nothing; paid: it reports once.
        val asked = server.log.count { it == "/pay" }
        controller.pause().resume()
        waitFor { server.log.count { it == "/pay" } > asked }
        assertTrue(calls.isEmpty())
        // The view intent's data is the pay-page address, so its id= parameter names the order to
        // mark paid.
        setPaid(view.dataString!!)
        controller.pause().resume()
        waitFor { calls.isNotEmpty() }
        assertEquals(listOf("success"), calls)
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun customAmountOpensConversionPageWithTheOrder() {
        login()
        val sheet = openSheet(builder(order = "G-custom")).get()
        val launched = payScreen(sheet, "Số tiền khác")
        val url = launched.getStringExtra(PayWebViewActivityPanel.EXTRA_URL)!!
        // The address is server.url() followed by a fixed conversion path, with the builder's
        // order, role name and payId carried as query parameters.
        assertTrue(url, url.startsWith("${server.url()}/conversion?/conversion.html?"))
        assertTrue(url, url.contains("order=G-custom") && url.contains("rolename=Lan") && url.contains("changeid=gem_60"))
        // As a browser sends it: spaces and other non-ASCII characters escaped.
        val sent = url.map { if (it == ' ' || it.code > 127) URLEncoder.encode("$it", "UTF-8").replace("+", "%20") else "$it" }
        // The response containing the order shows the server accepted the escaped address.
        assertTrue(URL(sent.joinToString("")).readText().contains("G-custom"))
    }

    @Test
    fun refusedOrderToastsAndKeepsTheSheet() {
        ProfileApi.WALLETS[login()] = "50000.00"
        val b = builder(order = "G-twice")
        // The first sheet pays G-twice from the wallet; calls is then cleared so the second
        // attempt's silence can be checked.
        openSheet(b).get().let { tap(it, "Ví Cocole"); waitFor { calls.isNotEmpty() } }
        calls.clear()
        // The same game order is tried again; the server refuses it, so the sheet shows a toast,
        // stays open and reports nothing.
        val sheet = openSheet(builder(order = "G-twice")).get()
        tap(sheet, "Ví Cocole")
        waitFor { toast() == "Đơn hàng đã được thanh toán" }
        assertTrue(calls.isEmpty() && !sheet.isFinishing)
    }

    @Test
    fun badAmountShowsTheListError() {
        login()
        // A non-numeric amount makes the channel list fail, and the sheet shows its message in
        // mPayHint instead of rows.
        val sheet = openSheet(builder(money = "abc")).get()
        val hint = sheet.findViewById<TextView>(R.id.mPayHint)
        waitFor { hint.visibility == View.VISIBLE }
        assertEquals("Số tiền không hợp lệ", hint.text.toString())
    }
}
