/*
 * Exercises the user centre's profile page under Robolectric. openProfile saves a user as logged
 * in, starts the game screen, waits for its configuration, asks Unity to enter the user centre and
 * builds the PlayGiftActivity from the intent that produced. Tests click profile rows by their
 * UserProfileFun id and then act on the fragment on top of the back stack, on popups in the
 * window's decor view or on started intents. Results are checked on screen, in toasts and in the
 * server's stored user and binding data. The top, view and find helpers look only at the last
 * fragment, so each step must wait, through idle or waitFor, until the previous fragment
 * transaction has settled.
 */
package rugby.flyer.cocole.profile

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.dial_code.CountryCodePanelPop
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.account.motive.AccountExitListener
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.UserProfileFun
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.AccountBandSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.AccountBandWithMobileDialog
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_setting.AccountSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting.PasswordSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.sys_msg.SysMsgFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.utils.buff.ABuff
import rugby.flyer.cocole.lief.views.badge_view.QBadgeView
import rugby.flyer.cocole.lief.views.xview.XGridLayout
import rugby.flyer.cocole.unity.Unity
import server.ProfileApi
import server.StubServer
import java.time.Duration

/** The profile page of the user centre, opened as the game opens it: enterUserCenter. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : SdkTest() {

    /**
     * Set by openProfile; helpers that use it before that throw.
     */
    private lateinit var centre: PlayGiftActivity

    private fun openProfile(user: StubServer.User) {
        // The server's user JSON is saved as the logged-in AuthUser, so the centre opens for that
        // account without a login step.
        UnitySp.saveLogInUser(GsonUtils.fromJson(user.toJson().toString(), AuthUser::class.java))
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        // The user centre is entered only once the configurator's gameBackground has been set.
        waitFor { Unity.configurator.gameBackground != null }
        Unity.userEvent().enterUserCenter(game)
        centre = Robolectric.buildActivity(PlayGiftActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // More than one adapter item shows that the rows have loaded; a loaded page holds nine.
        waitFor { list().adapter.count > 1 }
    }

    private fun list() = centre.findViewById<ListView>(R.id.mListView)
    /**
     * The last fragment in the manager is taken as the visible page, so after
     * popBackStackImmediate it is the page below.
     */
    private fun top(): Fragment = centre.supportFragmentManager.fragments.last()
    /**
     * view throws if the top fragment has no view yet, while find returns null, which lets waitFor
     * conditions poll during fragment creation.
     */
    private fun <T : View> view(id: Int): T = top().requireView().findViewById(id)
    private fun <T : View> find(id: Int): T? = top().view?.findViewById(id)
    /**
     * Popups sit in the window's decor view rather than inside a fragment, so they are looked up
     * from there.
     */
    private fun popup(id: Int): View = centre.window.decorView.findViewById(id)
    /**
     * Throws if no toast has been shown yet.
     */
    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()
    /**
     * Runs every task queued on the main looper now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickRow(id: String) {
        val adapter = list().adapter
        // Rows are matched by UserProfileFun.id rather than by position; items of another type
        // give null and are skipped, and first throws if no row has the id.
        val pos = (0 until adapter.count).first { (adapter.getItem(it) as? UserProfileFun)?.id == id }
        // A freshly built row view is passed to performItemClick to fire the list's item listener
        // as a tap would; idle then runs the work that the click queued.
        list().performItemClick(adapter.getView(pos, null, list()), pos, 0)
        idle()
    }

    private fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    @Test
    fun profilePageShowsHeaderRowsAndUnreadCount() {
        val user = server.newUser("hoa", "pw1", true, "Account")
        openProfile(user)
        assertEquals("hoa", centre.findViewById<TextView>(R.id.mInfoUserName).text.toString())
        assertEquals(user.uid, centre.findViewById<TextView>(R.id.mInfoUserAccount).text.toString())
        assertEquals("0.00\tVND", centre.findViewById<TextView>(R.id.mInfoWage).text.toString())
        val row = list().adapter.getView(1, null, list())
        assertEquals("Tài khoản", row.findViewById<TextView>(R.id.mTitle).text.toString())
        assertEquals("Đổi tên tài khoản", row.findViewById<TextView>(R.id.mTitleEx).text.toString())
        assertEquals(9, list().adapter.count)
    }

    @Test
    fun rowsOpenTheirScreens() {
        openProfile(server.newUser("binh", "pw", true, "Account"))
        // Ids 1 to 4 open fragments inside the centre; each one is popped again so the next click
        // starts from the profile list.
        val screens = mapOf("1" to AccountSettingFragment::class, "2" to PasswordSettingFragment::class,
            "3" to AccountBandSettingFragment::class, "4" to MyHistoryFragment::class)
        for ((id, screen) in screens) {
            clickRow(id)
            assertEquals(screen, top()::class)
            centre.supportFragmentManager.popBackStackImmediate()
        }
        // Row 6 starts WebViewActivity, and its extras carry the service address with id=6.
        clickRow("6")
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertTrue(web.extras.toString().contains("${server.url()}/kkservice?id=6"))
        // With no activity able to show http addresses, row 7 only toasts the retry hint; once a
        // browser is registered, the same row starts a VIEW intent.
        clickRow("7")
        assertEquals(centre.getString(R.string.unity_str_url_error_and_retry_hint), toast())
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(centre.packageManager).addActivityIfNotPresent(browser)
        shadowOf(centre.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        clickRow("7")
        assertEquals(Intent.ACTION_VIEW, shadowOf(centre).nextStartedActivity.action)
    }

    @Test
    fun cacheRowClearsAndShowsTheNewSize() {
        openProfile(server.newUser("chi", "pw", true, "Account"))
        // 5000 characters make the cache non-empty before row 5 clears it; item 5 is that row,
        // whose description shows the new size.
        ABuff.get().put("k", "x".repeat(5000))
        clickRow("5")
        waitFor { ABuff.get().cacheSize() == 0L && (list().adapter.getItem(5) as UserProfileFun).description == "0 B" }
    }

    @Test
    fun roleInfoPopupShowsCopiesAndRefreshes() {
        openProfile(server.newUser("dung", "pw", true, "Account"))
        clickRow("8")
        // Without role info row 8 only toasts; after setRoleInfo the same row opens the popup.
        assertEquals("Chưa có thông tin nhân vật", toast())
        Unity.onGameRole().setRoleInfo("s9", "Máy chủ 9", "r42", "Lan", 7)
        clickRow("8")
        val grid = popup(R.id.mXGridLayout) as XGridLayout
        // The popup grid has four cells: cell 1 shows the role id, cell 0 hides its copy button
        // and cell 3 hides its content.
        waitFor { grid.childCount == 4 }
        val roleId = grid.getChildAt(1)
        assertEquals("r42", roleId.findViewById<TextView>(R.id.mContent).text.toString())
        assertEquals(View.GONE, grid.getChildAt(0).findViewById<View>(R.id.mCopy).visibility)
        assertEquals(View.GONE, grid.getChildAt(3).findViewById<View>(R.id.mContent).visibility)
        // Copy writes the cell's text as the clipboard's primary clip.
        roleId.findViewById<View>(R.id.mCopy).performClick()
        val clip = centre.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("r42", clip.primaryClip!!.getItemAt(0).text.toString())
        Unity.onGameRole().setRoleInfo("s9", "Máy chủ 9", "r43", "Lan", 8)
        // Changing the role info and tapping refresh rebuilds the cells, so the id cell changes
        // from r42 to r43.
        popup(R.id.mRefresh).performClick()
        waitFor { grid.getChildAt(1).findViewById<TextView>(R.id.mContent).text.toString() == "r43" }
    }

    @Test
    fun systemMessagesStartEmpty() {
        openProfile(server.newUser("em", "pw", true, "Account"))
        // mNotify opens the messages page; a new account has none, so it shows the no-message tip.
        centre.findViewById<View>(R.id.mNotify).performClick()
        idle()
        waitFor { find<TextView>(R.id.mTipTv)?.text?.toString() == centre.getString(R.string.unity_july_no_msg) }
        assertEquals(SysMsgFragment::class, top()::class)
    }

    @Test
    fun accountSettingsRenameNeedsThePassword() {
        val user = server.newUser("giang", "pw", true, "Account")
        openProfile(user)
        clickRow("1")
        // keep becomes visible once the settings page has loaded; until then find returns null and
        // the wait continues.
        waitFor { find<View>(R.id.keep)?.visibility == View.VISIBLE }
        assertEquals("giang", view<TextView>(R.id.mAccountPri).text.toString())
        type(R.id.account_setting_input_account_new, "giang2")
        view<View>(R.id.keep).performClick()
        assertEquals(centre.getString(R.string.unity_account_setting_input_pass_word), toast())
        // Order of outcomes: no password gives a local toast, a wrong one a toast with the
        // server's error, and the right one renames the server's user and closes the page.
        type(R.id.account_setting_pass_word, "wrong")
        view<View>(R.id.keep).performClick()
        waitFor { toast() == "Mật khẩu không đúng" }
        type(R.id.account_setting_pass_word, "pw")
        view<View>(R.id.keep).performClick()
        // user.user is the server's stored name for the account, changed by the rename.
        waitFor { user.user == "giang2" && top() !is AccountSettingFragment }
        // The rename reaches the header and, as an unread message, the bell.
        waitFor { centre.findViewById<TextView>(R.id.mInfoUserName).text.toString() == "giang2" && badge() == 1 }
        centre.findViewById<View>(R.id.mNotify).performClick()
        idle()
        waitFor { find<TextView>(R.id.mTitle)?.text?.toString() == "Đổi tên tài khoản" }
        assertEquals("Tên tài khoản mới của bạn là giang2.", view<TextView>(R.id.mDes).text.toString())
        centre.supportFragmentManager.popBackStackImmediate()
        // Opening the message and leaving it marks it read, so the badge sum falls back to 0.
        waitFor { badge() == 0 }
    }

    /**
     * Sums badgeNumber over the QBadgeView siblings of the bell's frame; 0 when there are none.
     */
    private fun badge() = (centre.findViewById<View>(R.id.mNotifyFrame).parent as ViewGroup).let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<QBadgeView>().sumOf { it.badgeNumber }
    }

    @Test
    fun accountSettingsWithoutPasswordLeadToThePasswordPage() {
        // An account with an empty password gets the tips_pw popup instead of the rename form, and
        // the popup leads to PasswordSettingFragment in its set mode with the old-password field
        // hidden.
        openProfile(server.newUser("google:g1", "", true, "google"))
        clickRow("1")
        waitFor { centre.window.decorView.findViewById<View>(R.id.tips_pw) != null }
        popup(R.id.tips_pw).performClick()
        idle()
        assertEquals(PasswordSettingFragment::class, top()::class)
        waitFor { find<View>(R.id.keep)?.visibility == View.VISIBLE }
        assertEquals(centre.getString(R.string.unity_pw_set), view<TextView>(R.id.mNavBack).text.toString())
        assertEquals(View.GONE, view<View>(R.id.password_setting_primary_pw_frame).visibility)
    }

    @Test
    fun passwordResetChecksFieldsThenLogsOut() {
        val user = server.newUser("hai", "old", true, "Account")
        openProfile(user)
        clickRow("2")
        waitFor { find<View>(R.id.keep)?.visibility == View.VISIBLE }
        assertEquals(centre.getString(R.string.unity_pw_reset), view<TextView>(R.id.mNavBack).text.toString())
        val keep = view<View>(R.id.keep)
        // Each click toasts the first failing check in turn: missing new password, missing old
        // password, confirmation different from the new one, then the server rejecting the old
        // password. Only the fifth click succeeds.
        keep.performClick()
        assertEquals(centre.getString(R.string.unity_pwd_setting_input_pwd), toast())
        type(R.id.password_setting_new_pw, "new")
        keep.performClick()
        assertEquals(centre.getString(R.string.unity_pwd_setting_input_pri_pwd), toast())
        type(R.id.password_setting_primary_pw, "bad")
        type(R.id.password_setting_confirm_pw, "neW")
        keep.performClick()
        assertEquals(centre.getString(R.string.unity_pwd_setting_pri_eq_new), toast())
        type(R.id.password_setting_confirm_pw, "new")
        keep.performClick()
        waitFor { toast() == "Mật khẩu cũ không đúng" }
        type(R.id.password_setting_primary_pw, "old")
        keep.performClick()
        // Success stores the new password on the server, logs the user out, finishes the centre
        // and starts EnterActivity.
        waitFor { centre.isFinishing }
        assertEquals("new", user.pass)
        assertTrue(UnitySp.isLoginOut())
        assertEquals(EnterActivity::class.java.name, shadowOf(centre).nextStartedActivity.component?.className)
    }

    @Test
    fun passwordSetNeedsNoOldPassword() {
        val user = server.newUser("line:l1", "", true, "line")
        openProfile(user)
        clickRow("2")
        waitFor { find<View>(R.id.keep)?.visibility == View.VISIBLE }
        // With no password on the account, the old-password field is left empty and the change
        // still succeeds.
        type(R.id.password_setting_new_pw, "first")
        type(R.id.password_setting_confirm_pw, "first")
        view<View>(R.id.keep).performClick()
        waitFor { centre.isFinishing }
        assertEquals("first", user.pass)
    }

    @Test
    fun mobileBindingSendsCodeAndListShowsTheNumber() {
        val user = server.newUser("khoa", "pw", true, "Account")
        openProfile(user)
        clickRow("3")
        // Five grid rows, with the phone row at index 4; phoneRow is a lambda so each call fetches
        // the current row after the grid reloads.
        waitFor { find<XGridLayout>(R.id.funList)?.childCount == 5 }
        val phoneRow = { view<XGridLayout>(R.id.funList).getChildAt(4) }
        phoneRow().performClick()
        idle()
        val dialog = top().childFragmentManager.findFragmentByTag("AccountBandWithMobileDialog") as AccountBandWithMobileDialog
        val answers = mutableListOf<Boolean>()
        val caller = dialog.isBindOver
        // Wraps isBindOver to record each answer while still calling the original callback, so the
        // dialog's own handling is kept.
        dialog.isBindOver = { answers += it; caller?.invoke(it) }
        val d = dialog.requireView()
        val bind = d.findViewById<View>(R.id.btn_mobile_banding)
        d.findViewById<View>(R.id.tvCountryCode).performClick()
        idle()
        // The country-code tap adds a CountryCodePanelPop directly to the decor view.
        assertTrue(centre.window.decorView.let { it is ViewGroup && (0 until it.childCount).any { i -> it.getChildAt(i) is CountryCodePanelPop } })
        d.findViewById<TextView>(R.id.mobileTv).text = "0912345678"
        // The bind button stays disabled with only a number entered, and becomes enabled once the
        // code is filled in.
        assertFalse(bind.isEnabled)
        d.findViewById<View>(R.id.btn_mobile_reg_code).performClick()
        val countdown = d.findViewById<TextView>(R.id.btn_mobile_reg_code)
        // A digit in the code button's text shows the countdown has started, meaning the code
        // request went through.
        waitFor { countdown.text.any { it.isDigit() } }
        d.findViewById<TextView>(R.id.edt_mobile_reg_et).text = smsCode("0912345678")
        assertTrue(bind.isEnabled)
        bind.performClick()
        waitFor { phoneRow().findViewById<TextView>(R.id.mTxt).text.toString() == "0912345678" }
        assertEquals(centre.getString(R.string.unity_str_binding_success_hint), toast())
        // The isBindOver wrapper saw exactly one answer, true.
        assertEquals(listOf(true), answers)
    }

    @Test
    fun thirdPartyGridShowsBindStateAndBindsThroughSignIn() {
        val user = server.newUser("google:g7", "", true, "google")
        openProfile(user)
        clickRow("3")
        waitFor { find<XGridLayout>(R.id.funList)?.childCount == 5 }
        // Each row loads the icon of its state: Google is bound by the login, Facebook is not.
        waitFor { server.log.containsAll(listOf("/img/google_on.png", "/img/fb_off.png")) }
        // The log is cleared so the waits below see only requests caused by the tap.
        server.log.clear()
        view<XGridLayout>(R.id.funList).getChildAt(0).performClick()
        // Facebook signs in, /kkaccountThird binds it and the reloaded grid shows it bound.
        waitFor { server.log.contains("/img/fb_on.png") }
        assertTrue(server.log.containsAll(listOf("/kkaccountThird", "/kkaccountList")))
        // Tapped again, the bound row unbinds.
        server.log.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the row's tap debounce
        view<XGridLayout>(R.id.funList).getChildAt(0).performClick()
        waitFor { server.log.contains("/kkaccountList") }
        // The same row toggles, so the second tap removes key "1" from the user's bindings on the
        // server.
        assertFalse(ProfileApi.BINDINGS[user.uid]!!.containsKey("1"))
    }

    /** The code that the stand-in "sent" by SMS (kept by the accounts area). */
    @Suppress("UNCHECKED_CAST")
    private fun smsCode(phone: String): String {
        // isAccessible allows reading the static SMS_CODES field through reflection even though it
        // is not public; the first key ending with the number is used, so a prefix on the stored
        // key does not matter.
        val codes = Class.forName("server.AccountApi").getDeclaredField("SMS_CODES")
            .apply { isAccessible = true }.get(null) as Map<String, String>
        return codes.entries.first { it.key.endsWith(phone) }.value
    }

    @Test
    fun switchFromHeaderLogsOutAndTellsTheGameOnce() {
        openProfile(server.newUser("lam", "pw", true, "Account"))
        var exits = 0
        Unity.userEvent().userLoginExit = object : AccountExitListener {
            override fun onLoginExit() { exits++ }
        }
        // The switch button logs the user out, finishes the centre and calls the exit listener
        // once, all synchronously within the click.
        centre.findViewById<View>(R.id.mAccountSwitch).performClick()
        assertTrue(UnitySp.isLoginOut())
        assertTrue(centre.isFinishing)
        assertEquals(1, exits)
        // Reset so the listener does not carry over to later tests that share Unity's state.
        Unity.userEvent().userLoginExit = null
    }
}
