/*
 * Robolectric tests that drive each login route through the real screens. openLogin starts
 * ExampleGameActivity, waits for its settings, calls the game's login and builds the EnterActivity
 * that call started. The login screen stacks its panels in a NeoPossess, so top() gives the panel
 * on show, and the helpers click, type and tick views on it by id. loggedInAs checks the single
 * event the game received, the saved user id and that the login screen closed. Accounts are made
 * in SdkTest's server, and server.log shows which endpoints a step called.
 */
package rugby.flyer.cocole.account

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.dial_code.CountryCodingV2
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.account.motive.AccountExitListener
import rugby.flyer.cocole.invoke.account.motive.AccountProxy
import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.UnityApi
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.third_login.tiktok.uitl.NetworkUtils
import rugby.flyer.cocole.utils.HttpRequestFrame
import server.AccountApi
import server.StubServer
import server.TiktokApi
import signin.SignInStandIn
import java.time.Duration

/** Every way of signing in, each started as the game starts it: ExampleGameActivity.login(). */
@RunWith(RobolectricTestRunner::class)
class LoginTest : SdkTest() {

    private lateinit var game: ExampleGameActivity
    private lateinit var screen: EnterActivity

    /** The game's login call; returns the login screen it opened. */
    private fun openLogin(): View {
        // lastTime sits on the shared AccountProxy and lives across tests. It is set to 0 through
        // reflection so that each test's login call starts from the same state.
        AccountProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(Unity.userEvent(), 0)
        game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        // Waits until the activity's start has fetched both the API address and the background
        // settings, which arrive on other threads.
        waitFor { Unity.configurator.gameApiUrl != null && Unity.configurator.gameBackground != null }
        // Cleared so that later checks of server.log see only requests made after the game's login
        // call.
        server.log.clear()
        game.login()
        // Robolectric does not start activities on its own, so the intent that login() sent is
        // taken and built into the login screen by hand.
        screen = Robolectric.buildActivity(EnterActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        return top()
    }

    /** A login here leaves the hint-after-login flag set for the next resumed game screen: forget it. */
    @After
    fun forgetLoginHint() {
        // mHintUserInfo is on a singleton. Leaving it true would carry into the next test's game
        // screen.
        WindowBabysitters.getInstance().mHintUserInfo = false
    }

    private fun top(): View = screen.findViewById<NeoPossess>(R.id.mRootContainer).lastViewHolderContentView!!
    /**
     * Text of the latest toast, or null when none was shown or its view is not a TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun View.tick(id: Int) { findViewById<CheckBox>(id).isChecked = true }
    /** Saves the account as a login on this device, with the login type it was signed in with. */
    private fun save(u: StubServer.User, type: String? = null) =
        UnitySp.saveLogInUser(GsonUtils.fromJson(u.toJson().toString(), AuthUser::class.java).apply { mLogInType = type })

    private fun loggedInAs(u: StubServer.User) {
        waitFor { game.events.isNotEmpty() }
        // single() also fails if more than one login event arrived, which would mean the game was
        // answered twice.
        assertTrue(game.events.single().contains("\"userid\":\"${u.uid}\""))
        assertEquals(u.uid, UnitySp.getUserid())
        // The login screen must have finished itself after handing the user to the game.
        assertTrue(screen.isFinishing)
    }

    private fun accountTab(): View {
        val login = openLogin()
        login.click(R.id.btn_account_login_btn)
        return login.findViewById(R.id.mAccountLayout)
    }

    @Test
    fun accountAndPasswordLogsInAndIsSavedForNextTime() {
        val u = server.newUser("hoa", "pw1", true, "Account")
        val account = accountTab()
        account.type(R.id.ext_account, "hoa")
        account.type(R.id.ext_pass, "pw1")
        // The login button becomes selected once both fields have text. In the next test it stays
        // unselected while only the account is typed.
        assertTrue(account.findViewById<View>(R.id.btn_login).isSelected)
        // The policy checkbox belongs to the top panel, not to the account layout.
        top().tick(R.id.checkbox)
        account.click(R.id.btn_login)
        loggedInAs(u)
        assertEquals("Account", UnitySp.getLogInUser().mLogInType)
        // The name joins the device's list of saved accounts, so it can be offered next time.
        assertEquals(listOf("hoa"), UnitySp.getAccountList().map { it.user })
    }

    @Test
    fun accountPanelChecksFieldsPolicyAndPassword() {
        server.newUser("binh", "right", true, "Account")
        val account = accountTab()
        account.type(R.id.ext_account, "binh")
        assertFalse(account.findViewById<View>(R.id.btn_login).isSelected)
        // With the password still empty, this click sends nothing.
        account.click(R.id.btn_login)
        account.type(R.id.ext_pass, "wrong")
        account.click(R.id.btn_login)
        // With both fields filled but the policy unticked, a hint toast shows instead of a
        // request, as the next line confirms.
        assertEquals(screen.getString(R.string.unity_tip), toast())
        assertFalse(server.log.contains("/kkland"))
        top().tick(R.id.checkbox)
        account.click(R.id.btn_login)
        // Once the policy is ticked the request reaches the server, and its refusal message is
        // shown as a toast.
        waitFor { toast() == "Sai tài khoản hoặc mật khẩu" }
        // A refused login leaves the device logged out and the game without any event.
        assertTrue(UnitySp.isLoginOut() && game.events.isEmpty())
    }

    @Test
    fun signUpCreatesTheAccountAndLogsIn() {
        accountTab().click(R.id.ll_register)
        val signUp = top()
        signUp.type(R.id.mAccountTv, "newbie")
        signUp.type(R.id.ext_pass, "s3cret")
        signUp.type(R.id.cs_confirm_pass, "s3cret")
        signUp.tick(R.id.checkbox)
        signUp.click(R.id.cs_login)
        // Registration ends in a login, so the game receives an event for the new account.
        waitFor { game.events.isNotEmpty() }
        loggedInAs(server.findByName("newbie"))
        // The server stored the password exactly as typed.
        assertEquals("s3cret", server.findByName("newbie").pass)
    }

    @Test
    fun signUpRefusesMismatchAndTakenName() {
        server.newUser("taken", "x", true, "Account")
        accountTab().click(R.id.ll_register)
        val signUp = top()
        signUp.tick(R.id.checkbox)
        signUp.type(R.id.mAccountTv, "taken")
        signUp.type(R.id.ext_pass, "a1")
        signUp.type(R.id.cs_confirm_pass, "a2")
        signUp.click(R.id.cs_login)
        // The mismatch is caught on the device: the toast shows and /kkenrolment is never
        // requested.
        assertEquals(screen.getString(R.string.unity_str_password_unequal_hint), toast())
        assertFalse(server.log.contains("/kkenrolment"))
        signUp.type(R.id.cs_confirm_pass, "a1")
        signUp.click(R.id.cs_login)
        // With matching passwords the request goes out, and the taken name is reported by the
        // server's reply.
        waitFor { toast() == "Tài khoản đã tồn tại" }
        assertTrue(UnitySp.isLoginOut() && game.events.isEmpty())
    }

    @Test
    fun phoneCodeFromTheServerLogsInWithThePickedDialCode() {
        val mobile = openLogin().findViewById<View>(R.id.mMobileLayout)
        mobile.click(R.id.mCountryCode)
        val list = screen.window.decorView.findViewById<ListView>(R.id.lv_country_code)
        // Finds VN's index by its code, so the test does not depend on the list's order.
        val vn = (0 until list.count).first { (list.adapter.getItem(it) as CountryCodingV2).code == "VN" }
        list.performItemClick(null, vn, 0)
        assertEquals("+84", mobile.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        mobile.type(R.id.mobileTv, "912345678")
        mobile.click(R.id.btn_mobile_reg_code)
        // The server keeps sent codes keyed by region code plus number, here VN912345678.
        waitFor { AccountApi.SMS_CODES.containsKey("VN912345678") }
        // The send button turns into a countdown after a code is sent. Waiting for its text shows
        // the timer started.
        waitFor { mobile.findViewById<TextView>(R.id.btn_mobile_reg_code).text.startsWith("Gửi lại sau 45") }
        top().tick(R.id.checkbox)
        mobile.type(R.id.edt_mobile_reg_et, "000000")
        mobile.click(R.id.txt_mobile_verify_next)
        // A wrong code is refused by the server and shown as a toast before the real code is
        // tried.
        waitFor { toast() == "Mã xác minh không đúng" }
        mobile.type(R.id.edt_mobile_reg_et, AccountApi.SMS_CODES["VN912345678"]!!)
        mobile.click(R.id.txt_mobile_verify_next)
        waitFor { game.events.isNotEmpty() }
        // The phone number becomes the account's name on the server.
        loggedInAs(server.findByName("912345678"))
        assertEquals("Mobile", UnitySp.getLogInUser().mLogInType)
    }

    @Test
    fun guestLoginMakesOneGuestPerDevice() {
        val login = openLogin()
        // The guest entry is offered on the first login panel.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tv_other_login).visibility)
        login.tick(R.id.checkbox)
        login.click(R.id.tv_other_login)
        val guest = top()
        // The guest panel's hint is the tourist text from the fetched background settings.
        assertEquals(Unity.configurator.gameBackground.touristContent, guest.findViewById<TextView>(R.id.tv_tourist_hint).text)
        guest.tick(R.id.main_july_mobile_reg_rb)
        guest.click(R.id.btn_dialog_s)
        waitFor { game.events.isNotEmpty() }
        // single() shows exactly one guest was created for this device.
        val uid = AccountApi.GUESTS.values.single()
        loggedInAs(server.users[uid]!!)
    }

    @Test
    fun googleSignInFromTheGuestPanelKeepsItsTypeSoLogoutSignsOut() {
        val login = openLogin()
        login.tick(R.id.checkbox)
        login.click(R.id.tv_other_login)
        val guest = top()
        guest.tick(R.id.main_july_mobile_reg_rb)
        // Google is started from the guest panel. Its type must still be stored so that logout
        // knows which session to close.
        guest.click(R.id.google_icon)
        waitFor { game.events.isNotEmpty() }
        assertEquals("google", UnitySp.getLogInUser().mLogInType)
        Unity.userEvent().onExitLogin(game)
        // onExitLogin closed the google session because the stored type was "google".
        assertFalse(SignInStandIn.isSignedIn("google"))
    }

    @Test
    fun loadingCoverLastsFifteenSecondsOnEveryRequest() {
        val frame = openLogin().findViewById<HttpRequestFrame>(R.id.mLoading)
        frame.showLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        frame.showContent()
        // showLoading is called again after 5 s, so the 15-second cover counts from here rather
        // than from the first call.
        frame.showLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        // 12 s after the second showLoading the cover is still up, even though 17 s have passed
        // since the first.
        assertTrue(frame.isHttpsRequest())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // 16 s after the second call the 15-second cover has ended.
        assertFalse(frame.isHttpsRequest())
    }

    @Test
    fun thirdPartySignInsLogInThroughKkthirdAndLogoutSignsOut() {
        // TikTok's API calls are sent to the in-process server.
        NetworkUtils.baseUrl = server.url()
        listOf(R.id.facebook_icon to "facebook", R.id.google_icon to "google", R.id.line_icon to "line",
            R.id.twitter_icon to "twitter", R.id.tiktok_icon to "TikTok").forEach { (icon, type) ->
            // From the second round on, the saved account's screen shows first: "other login" leaves it.
            openLogin().findViewById<View>(R.id.rl_other_login)?.performClick()
            val login = top()
            login.tick(R.id.checkbox)
            login.click(icon)
            // Each icon's sign-in ends in a login through the server, which answers the game with
            // one event.
            waitFor { game.events.isNotEmpty() }
            val u = server.users[UnitySp.getUserid()]!!
            // The server names each third-party account "type:..." and stores the same login type.
            // The sign-in session must still be open.
            assertTrue(u.user.startsWith("$type:") && u.loginType == type && SignInStandIn.isSignedIn(type))
            Unity.userEvent().onExitLogin(game)
            // Logout must close that type's session before the next round starts.
            assertFalse(SignInStandIn.isSignedIn(type))
        }
        // TikTok's token came from its API stand-in after the PKCE check and is revoked on logout.
        assertTrue(server.log.containsAll(listOf("/v2/oauth/token/", "/v2/user/info/")))
        // The revoke runs on its own thread, so the test waits until the server holds no TikTok
        // token.
        waitFor { TiktokApi.TOKENS.isEmpty() }
    }

    @Test
    fun consentShowsOnFirstLaunchAndItsLinkOpensThePolicy() {
        val u = server.newUser("an", "pw", true, "Account")
        save(u)
        // The account stays saved but is logged out, so the screen offers it as a saved account
        // while no one is logged in.
        UnitySp.exitLogin()
        val token = openLogin()
        // The saved account's panel shows first, with its name filled in.
        assertEquals("an", token.findViewById<TextView>(R.id.tv_username).text)
        token.tick(R.id.checkbox)
        // On first launch this login first opens a consent dialog instead of signing in.
        token.click(R.id.btn_login)
        val decor = screen.window.decorView
        val text = decor.findViewById<TextView>(R.id.tv_message_content)
        assertTrue(text.text.startsWith("Chào mừng bạn đến với Cocole!\nTrước khi chơi"))
        // Agreeing on the first page shows the second page and hides the first.
        decor.click(R.id.btn_nu_agree)
        assertEquals(View.VISIBLE, decor.findViewById<View>(R.id.mSecondLayout).visibility)
        assertEquals(View.GONE, decor.findViewById<View>(R.id.mFirstLayout).visibility)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        // The policy link opens WebViewActivity with the policy address as its body, served from
        // the in-process server's /kkpolicy.
        val web = shadowOf(screen.application).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(UnityApi.policyIdeal(), web.getStringExtra("body"))
        assertTrue(UnityApi.policyIdeal().startsWith("${server.url()}/kkpolicy"))
        // The final agree clears the first-launch flag and lets the login go through.
        decor.click(R.id.btn_agree)
        assertFalse(Unity.configurator.isFirstLaunched)
        loggedInAs(u)
    }

    @Test
    fun savedAccountsSwitchDeleteAndRefusedTokenFallsBack() {
        // First launch is switched off so that no consent dialog comes between the click and the
        // login.
        Unity.configurator.firstLaunched(false)
        val a = server.newUser("a1", "pw", true, "Account")
        val b = server.newUser("b2", "pw", true, "Account")
        val c = server.newUser("c3", "pw", true, "Account")
        // Short sleeps give each save a later time. The newest save, c3, is the one shown first.
        for (u in listOf(a, b, c)) { save(u); Thread.sleep(3) }
        UnitySp.exitLogin()
        val token = openLogin()
        val name = token.findViewById<TextView>(R.id.tv_username)
        assertEquals("c3", name.text)
        token.click(R.id.tv_username)
        val list = shadowOf(screen.application).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)
        // Index 2 of the popup list is a1, the oldest of the three.
        list.performItemClick(null, 2, 0)
        assertEquals("a1", name.text)
        token.click(R.id.tv_username)
        val list2 = shadowOf(screen.application).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)
        // Deleting row 1, b2, from the popup leaves the chosen a1 in the name field.
        list2.adapter.getView(1, null, list2).findViewById<View>(R.id.img_login_delete).performClick()
        assertEquals("a1", name.text)
        // The server now rejects a1's saved token, so its login must fail with the expired-session
        // toast and fall back to the login panel.
        a.token = "expired"
        token.tick(R.id.checkbox)
        token.click(R.id.btn_login)
        waitFor { toast() == "Phiên đăng nhập đã hết hạn" }
        assertTrue(top().findViewById<View>(R.id.cs_login) != null)
        assertTrue(UnitySp.isLoginOut() && game.events.isEmpty())
        // The deletion was stored; an account that logs in from here is saved beside the others.
        assertEquals(listOf("c3", "a1"), UnitySp.getAccountList().map { it.user })
        val login = top().apply { tick(R.id.checkbox); click(R.id.btn_account_login_btn) }
        login.findViewById<View>(R.id.mAccountLayout).apply { type(R.id.ext_account, "b2"); type(R.id.ext_pass, "pw"); click(R.id.btn_login) }
        loggedInAs(b)
        // A new login goes to the front of the saved list, ahead of c3 and a1.
        assertEquals(listOf("b2", "c3", "a1"), UnitySp.getAccountList().map { it.user })
    }

    @Test
    fun savedTokenLogsIn() {
        Unity.configurator.firstLaunched(false)
        // A google account with no password, which can log in only by its saved token.
        val u = server.newUser("google:tok", "", true, "google")
        save(u, "google")
        UnitySp.exitLogin()
        val oldToken = u.token
        val token = openLogin()
        token.tick(R.id.checkbox)
        token.click(R.id.btn_login)
        loggedInAs(u)
        // A token login gets a new token from the server, and it replaces the old one both in the
        // session and in the saved account list.
        assertFalse(oldToken == UnitySp.getToken())
        assertEquals(u.token, UnitySp.getToken())
        assertEquals(u.token, UnitySp.getAccountList().single().token)
        // The account keeps its login type, which logout signs out of.
        assertEquals("google", UnitySp.getLogInUser().mLogInType)
    }

    @Test
    fun forgotPasswordShowsServiceContactsAndOpensTheServiceCentre() {
        accountTab().click(R.id.ll_forget)
        val forget = top()
        assertTrue(forget.findViewById<TextView>(R.id.tv_forget_contacts).text.contains("hotro@cocole.example"))
        forget.click(R.id.contact_sever)
        assertEquals("rugby.flyer.cocole.invoke.blessing.PlayGiftActivity", shadowOf(screen).nextStartedActivity.component!!.className)
        forget.click(R.id.cs_page_back)
        assertTrue(top().findViewById<View>(R.id.cs_login) != null)
    }

    @Test
    fun logoutClearsUserRoleAndThirdPartySessionAndCallsExitListenerOnlyOnUserClear() {
        val u = server.newUser("out", "pw", true, "facebook")
        save(u, "facebook")
        // A facebook user and a game role are set up so that logout can be seen to clear both.
        RoolfWrongdoer.getInstance().setRoleInfo("s1", "Server 1", "r1", "Hero")
        var exits = 0
        // Counts every call of the exit listener.
        Unity.userEvent().userLoginExit = AccountExitListener { exits++ }
        game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        Unity.userEvent().onExitLogin(game)
        assertTrue(Unity.userEvent().isLogOut && Unity.userEvent().loginUserInfoStr.isEmpty())
        assertNull(Unity.userEvent().loginUserInfo())
        assertTrue(RoolfWrongdoer.getInstance().roleInfo().isEmpty())
        // onExitLogin clears the user and the role without calling the exit listener.
        assertEquals(0, exits)
        // The user is saved again so that userClear has a logged-in user to clear.
        save(u)
        assertEquals(u.uid, Unity.userEvent().loginUserInfo()!!.userid)
        Unity.userEvent().userClear(game)
        // Removed before the checks so that the shared userEvent does not keep this listener for
        // other tests.
        Unity.userEvent().userLoginExit = null
        // userClear is the path that calls the listener, and it did so exactly once.
        assertEquals(1, exits)
        assertTrue(Unity.userEvent().isLogOut)
    }

    @Test
    fun alreadyLoggedInAnswersAtOnceWithoutScreen() {
        val u = server.newUser("done", "pw", true, "Account")
        save(u)
        game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        game.login()
        // With a saved login, login() starts no activity and answers the game at once with the
        // stored user info.
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(listOf("login: ${Unity.userEvent().loginUserInfoStr}"), game.events)
        assertTrue(game.events.single().contains(u.uid))
    }
}
