/*
 * Tests the game's user centre (PlayGiftActivity) as the game reaches it through the
 * Unity.userEvent() facade, against the shared stub server. Every test follows the same order:
 * optionally create and store a logged-in user, start the example game and wait for the
 * configurator to load the deploy settings, call the facade, then build the activity from the
 * intent the game started. The centre's pages are child fragments of the RiteFrameFragment it
 * hosts, and the bottom bar's tabs map one-to-one to pager positions. Tests that change the
 * server's data or the configurator's API host share that state with later tests, so data changes
 * are undone in finally blocks and the configurator is cleared before each test.
 */
package rugby.flyer.cocole.centre

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.youth.banner.Banner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteFrameFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.RiteFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.RitePop
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.PresentPackEntity.GiftBagPackage
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.RiteBannerBean
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.StoreExChangeV2Fragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.ProfileFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.ServiceV2Fragment
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.views.bottom_bar.BottomBar
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class CentreTest : SdkTest() {

    private lateinit var game: ExampleGameActivity

    /**
     * Clears the loaded deploy settings and read states, so that startGame's wait can only pass
     * once this test's own requests have answered.
     */
    @Before
    fun forgetSettings() {
        Unity.configurator.withGameBackground(null).withGameMsgRead(null)
    }

    /**
     * nextId gives every call a new account name, so a test can log in a second, different user by
     * calling this again.
     */
    private fun login(): StubServer.User {
        val u = server.newUser("c" + server.nextId(), "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${u.uid}","token":"${u.token}"}""", AuthUser::class.java))
        return u
    }

    /** The game's screen starts: the SDK loads the deploy settings (and, logged in, the read states). */
    private fun startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        // A logged-out user has no read states to load, so only the deploy settings are waited
        // for.
        waitFor { Unity.configurator.gameBackground != null && (UnitySp.isLoginOut() || Unity.configurator.gameReadSatu != null) }
    }

    /** Follows the intent that the facade call started. */
    private fun openCentre(): PlayGiftActivity {
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(PlayGiftActivity::class.java.name, intent.component?.className)
        val centre = Robolectric.buildActivity(PlayGiftActivity::class.java, intent).setup().get()
        waitFor { centre.findViewById<BottomBar>(R.id.mBottomBar) != null }
        return centre
    }

    private val PlayGiftActivity.bar get() = findViewById<BottomBar>(R.id.mBottomBar)
    private val PlayGiftActivity.pager get() = findViewById<ViewPager2>(R.id.mViewPager)
    /**
     * Every centre page lives in the child fragment manager of the activity's first fragment.
     */
    private fun PlayGiftActivity.pages() =
        (supportFragmentManager.fragments.first() as RiteFrameFragment).childFragmentManager.fragments

    /**
     * Visibility of the unread dot on the bar's i-th tab.
     */
    private fun BottomBar.unread(i: Int) = getItem(i).findViewById<View>(R.id.unity_tab_unread).visibility

    /** Opens the centre and taps the gift packs tab; returns the page once its list has answered. */
    private fun openGiftPacks(): RiteFragment {
        startGame()
        Unity.userEvent().enterUserCenter(game)
        val centre = openCentre()
        centre.bar.getItem(0).performClick()
        lateinit var page: RiteFragment
        waitFor {
            page = centre.pages().filterIsInstance<RiteFragment>().firstOrNull() ?: return@waitFor false
            page.requireView().findViewById<StateLayout>(R.id.unity_list_loading).state != StateLayout.STATE_LOADING
        }
        return page
    }

    private fun RiteFragment.list() = requireView().findViewById<RecyclerView>(R.id.unity_list_recycler)

    /**
     * Depth-first search of the view tree that collects every descendant of the type, each parent
     * before its children; the root itself is not checked.
     */
    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> = (0 until childCount).flatMap {
        val child = getChildAt(it)
        (if (type.isInstance(child)) listOf(type.cast(child)!!) else emptyList()) + ((child as? ViewGroup)?.all(type) ?: emptyList())
    }

    /** Taps "get" on the pack's row and returns the popup once the claim has answered. */
    private fun claim(page: RiteFragment, packId: String): RitePop {
        val list = page.list()
        // Data indexes are one less than adapter positions, since position 0 holds the row ahead
        // of the packs; the pack found at index 0 is therefore clicked through position 1.
        val row = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as GiftBagPackage).id == packId }
        list.findViewHolderForAdapterPosition(row + 1)!!.itemView.findViewById<View>(R.id.cs_gb_item_get).performClick()
        // The popup is added to the window's decor view, not to the list, so it is searched for
        // there; the last one is the newest.
        val decor = page.requireActivity().window.decorView as ViewGroup
        lateinit var pop: RitePop
        waitFor {
            pop = decor.all(RitePop::class.java).lastOrNull() ?: return@waitFor false
            pop.findViewById<StateLayout>(R.id.mLoading).state != StateLayout.STATE_LOADING
        }
        return pop
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun userCentreOpensOnProfileWithTabsAndBadgesFromTheServer() {
        val user = login()
        // A read state of "0" for key "1" makes tab 1 show its unread dot while tab 0 stays clear.
        // The user centre opens on the profile tab, position 3 of four.
        server.readStates[user.uid] = mutableMapOf("1" to "0")
        startGame()
        Unity.userEvent().enterUserCenter(game)
        val centre = openCentre()
        assertEquals(4, centre.bar.childCount)
        assertEquals(3, centre.bar.currentItemPosition)
        assertEquals(3, centre.pager.currentItem)
        assertEquals(View.GONE, centre.bar.unread(0))
        assertEquals(View.VISIBLE, centre.bar.unread(1))
        waitFor { centre.pages().any { it is ProfileFragment } }
        // Checks that the bar and the pager stay in step both ways: a tab tap moves the pager, and
        // moving the pager moves the bar's selection.
        centre.bar.getItem(1).performClick()
        waitFor { centre.pager.currentItem == 1 }
        centre.pager.currentItem = 2
        waitFor { centre.bar.currentItemPosition == 2 && centre.pages().any { it is StoreExChangeV2Fragment } }
    }

    @Test
    fun serviceCentreOpensOnTheServicePage() {
        login()
        startGame()
        Unity.userEvent().enterServiceCenter(game)
        val centre = openCentre()
        // The service centre opens on pager position 1, the service page in the default tab order.
        assertEquals(1, centre.pager.currentItem)
        waitFor { centre.pages().any { it is ServiceV2Fragment } }
    }

    @Test
    fun giftPacksShowRowsBannerAndBroadcastLine() {
        login()
        val page = openGiftPacks()
        // The pack rows start at adapter position 1, right after the leading row.
        waitFor { page.list().findViewHolderForAdapterPosition(1) != null }
        val row = page.list().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Quà tân thủ", row.findViewById<TextView>(R.id.cs_gb_item_title).text.toString())
        assertEquals("Quà mỗi tuần", page.list().findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.cs_gb_item_title).text.toString())
        assertEquals("Nhận quà mỗi ngày trong Trung tâm", page.requireView().findViewById<TextView>(R.id.mGiftBagBroadHorn).text.toString())
        val banner = page.list().all(Banner::class.java).single()
        waitFor { banner.visibility == View.VISIBLE && banner.realCount == 2 }
    }

    @Test
    fun bannerTapsOpenTheBrowserOrTheWebView() {
        login()
        val page = openGiftPacks()
        val banner = page.list().all(Banner::class.java).single()
        waitFor { banner.realCount == 2 }
        // Registers a fake browser that resolves http ACTION_VIEW intents, so that the "web"
        // banner's external open has an activity to start.
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(game.packageManager).addActivityIfNotPresent(browser)
        shadowOf(game.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        fun tap(type: String) {
            // Slide 1 carries the "web" banner and slide 2 the "webview" one; the wait finds a
            // view bound to a bean of that type before clicking its image.
            banner.setCurrentItem(if (type == "web") 1 else 2, false)
            waitFor { banner.all(View::class.java).any { (it.getTag(com.youth.banner.R.id.banner_data_key) as? RiteBannerBean)?.type == type } }
            banner.all(View::class.java).first { (it.getTag(com.youth.banner.R.id.banner_data_key) as? RiteBannerBean)?.type == type }
                .findViewById<View>(R.id.mImage).performClick()
        }
        tap("web")
        val web = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The "web" banner goes to the system browser, while the "webview" one opens the SDK's own
        // WebViewActivity with the address in its extras.
        assertTrue(web.dataString!!.startsWith("${server.url()}/event?id=1&"))
        assertTrue(web.dataString!!.contains("type=web"))
        tap("webview")
        val view = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, view.component?.className)
        assertTrue(view.extras.toString().contains("${server.url()}/news?id=2&"))
    }

    @Test
    fun claimShowsTheCodeCopiesItAndASecondClaimGivesTheSameCode() {
        login()
        val page = openGiftPacks()
        val pop = claim(page, "101")
        assertEquals("100 kim cương, 5 thẻ triệu hồi", pop.findViewById<TextView>(R.id.cs_gb_dia_info).text.toString())
        pop.findViewById<View>(R.id.cs_gb_item_get).performClick()
        val clip = game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val code = clip.primaryClip!!.getItemAt(0).text.toString()
        // The popup's button then shows the first eight characters of the code, and the toast
        // shows the whole code.
        assertTrue(code.startsWith("TANTHU") && code.length > 8)
        assertTrue(pop.findViewById<TextView>(R.id.cs_gb_item_get).text.contains(code.take(8)))
        assertTrue((ShadowToast.getLatestToast().view as TextView).text.contains(code))
        pop.dismiss()
        // The row's button ignores a second tap within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val again = claim(page, "101")
        again.findViewById<View>(R.id.cs_gb_item_get).performClick()
        // Claiming the same pack again returns the code already issued, not a new one.
        assertEquals(code, clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun expiredTokenInTheCentreClosesItAndOpensLogin() {
        val user = login()
        startGame()
        Unity.userEvent().enterUserCenter(game)
        val centre = openCentre()
        // Changing the token on the server side makes the next centre request fail authentication,
        // which closes the centre, opens login and clears the stored user.
        user.token = "revoked"
        centre.bar.getItem(0).performClick()
        waitFor { centre.isFinishing }
        val login = shadowOf(centre).nextStartedActivity
        assertEquals(EnterActivity::class.java.name, login.component?.className)
        assertTrue(UnitySp.isLoginOut())
    }

    // ---------------------------------------------------------------- tab rules

    @Test
    fun loggedOutTheCentreHasOnlyTheServicePageAndNoBar() {
        // Logged out, the user centre call goes to login instead, while the service centre still
        // opens, but as one page with no bar.
        startGame()
        Unity.userEvent().enterUserCenter(game)
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        Unity.userEvent().enterServiceCenter(game)
        val centre = openCentre()
        assertEquals(View.GONE, centre.bar.visibility)
        assertEquals(1, centre.pager.adapter!!.itemCount)
    }

    @Test
    fun tabsFollowTheConfiguredOrderAndLeaveOutHiddenOnes() {
        val deploy = server.data.getAsJsonObject("deploy")
        val saved = deploy.get("buttonConfigLs").deepCopy()
        val tabs = JsonArray()
        // Visible order 4, 1, 2, with id 3 hidden, gives three tabs; the service page lands at
        // position 2, the place of id 2 in that order.
        for ((id, hide) in listOf(4 to 0, 1 to 0, 3 to 1, 2 to 0)) tabs.add(JsonObject().apply { addProperty("id", id); addProperty("hide", hide) })
        deploy.add("buttonConfigLs", tabs)
        try {
            login()
            startGame()
            // An answer to an earlier test's request may still bring the old order: wait for this one.
            waitFor { Unity.configurator.gameBackground.buttonConfigLs?.firstOrNull()?.id == 4 }
            Unity.userEvent().enterServiceCenter(game)
            val centre = openCentre()
            assertEquals(3, centre.bar.childCount)
            assertEquals(2, centre.pager.currentItem)
            assertEquals(View.VISIBLE, centre.bar.unread(0))
        } finally {
            // The deploy data belongs to the shared server, so the original tab list is put back
            // even when an assert fails.
            deploy.add("buttonConfigLs", saved)
        }
    }

    // ---------------------------------------------------------------- gift pack rules

    @Test
    fun aPackWithAllCodesIssuedLeavesTheListOfOthers() {
        login()
        val first = openGiftPacks()
        // Pack 103 hands this user its last code, and the popup shows a text containing "VIP". A
        // second user's list then no longer holds pack 103.
        val pop = claim(first, "103")
        assertTrue(pop.findViewById<TextView>(R.id.cs_gb_item_get).text.contains("VIP"))
        login()
        val other = openGiftPacks()
        assertEquals(3, other.list().adapter!!.itemCount)
    }

    @Test
    fun emptyAndFailedListsShowTheirStates() {
        val centre = server.data.getAsJsonObject("centre")
        val packs = centre.get("packs")
        // An empty pack list from the server puts the list's own state layout into the empty
        // state; the packs are restored even if the assert fails.
        centre.add("packs", JsonArray())
        try {
            login()
            val page = openGiftPacks()
            val empty = page.list().all(StateLayout::class.java).single { it.id == R.id.mStateLayout }
            assertEquals(StateLayout.STATE_EMPTY, empty.state)
        } finally {
            centre.add("packs", packs)
        }
        login()
        startGame()
        // Pointing the API host at local port 1 makes the centre's requests fail, which leaves the
        // gift page in its error state.
        Unity.configurator.withApiHost("http://127.0.0.1:1")
        Unity.userEvent().enterUserCenter(game)
        val page = openCentre().let { it.bar.getItem(0).performClick(); it }
        lateinit var gift: RiteFragment
        waitFor {
            gift = page.pages().filterIsInstance<RiteFragment>().firstOrNull() ?: return@waitFor false
            gift.requireView().findViewById<StateLayout>(R.id.unity_list_loading).state == StateLayout.STATE_ERROR
        }
    }
}
