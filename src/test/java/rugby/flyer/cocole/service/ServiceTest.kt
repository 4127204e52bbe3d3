/*
 * Drives the in-game customer-service pages end to end under Robolectric against the test server:
 * the service row list, the FAQ list with its search and answers, the player's work-order list,
 * and the new-order form. enterService can log a new user in, clears debounce state and loads the
 * configuration. A bare Activity then calls enterServiceCenter, PlayGiftActivity is built from the
 * intent it started, and enterService waits until the service list holds its rows. The other
 * helpers find fragments anywhere in that activity's nested fragment tree, lay lists out so their
 * rows exist, and read back toasts and the clipboard. closeService tears the activity down after
 * every test.
 */
package rugby.flyer.cocole.service

import com.blankj.utilcode.util.DebouncingUtils
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore
import android.os.Looper
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.GsonUtils
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.album.AlbumTest
import rugby.flyer.cocole.album.ui.AlbumFragment
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.service.ServiceV2Fragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.IssueDetailFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.IssueFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.OnLineFragment
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.utils.EventNotify
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy
import rugby.flyer.cocole.unity.Unity
import server.ServiceApi
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceTest : SdkTest() {

    /**
     * Set by enterService and read by every helper that searches fragments, so enterService must
     * run first in a test.
     */
    private lateinit var gift: FragmentActivity
    /**
     * Nullable so that closeService can tell whether enterService got as far as building the
     * activity.
     */
    private var giftScreen: ActivityController<PlayGiftActivity>? = null

    /** Destroys the user centre, which stops an open chat's polling. */
    @After
    fun closeService() {
        // The safe calls make this do nothing when a test failed before the activity was built;
        // otherwise it walks the activity down through pause, stop and destroy in lifecycle order.
        giftScreen?.pause()?.stop()?.destroy()
    }

    /** The game calls enterServiceCenter; the user centre opens on its service tab. */
    private fun enterService(loggedIn: Boolean): ServiceV2Fragment {
        // With loggedIn set, a fresh user is made on the test server, with its name kept unique by
        // nextId. Its uid and token are saved as the logged-in user, parsed from the same JSON
        // shape as AuthUser.
        if (loggedIn) {
            val u = server.newUser("svc" + server.nextId(), "pw", true, "Account")
            UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${u.uid}","token":"${u.token}"}""", AuthUser::class.java))
        }
        // Robolectric's clock restarts with each test while DebouncingUtils keeps its keys: move the
        // clock on with real time so that a row tapped in an earlier test is not still "debouncing".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() % 1_000_000_000))
        // That only parts taps by the real time between them: forget the keys too (fast runs tapped within 2 s).
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Starts loading the configuration and waits until gameBackground is set, before any page
        // is opened.
        KKThreadProxy.onConfig()
        waitFor { Unity.configurator.gameBackground != null }
        // A bare Activity takes the game's place. enterServiceCenter starts PlayGiftActivity from
        // it, and the intent read back from its shadow builds that activity with the same extras.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        Unity.userEvent().enterServiceCenter(game)
        giftScreen = Robolectric.buildActivity(PlayGiftActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        gift = giftScreen!!.get()
        // The service page can sit inside another fragment, so it is looked up through the whole
        // fragment tree.
        val page = waitFragment<ServiceV2Fragment>()
        waitFor { rows(page).adapter!!.itemCount == 6 } // banner header + 5 rows
        return page
    }

    private fun rows(page: ServiceV2Fragment) = page.requireView().findViewById<RecyclerView>(R.id.unity_list_recycler)

    /** Row i (after the banner header) as laid out. */
    private fun row(page: ServiceV2Fragment, i: Int): View {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind view holders;
        // without it findViewHolderForAdapterPosition gives null and the !! throws.
        rows(page).measure(1080, 1920)
        rows(page).layout(0, 0, 1080, 1920)
        return rows(page).findViewHolderForAdapterPosition(i + 1)!!.itemView
    }

    /**
     * Depth first: each fragment is followed by all of its child fragments, recursively, so pages
     * hosted in child fragment managers are found too.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Waits until some fragment of type T in that walk has a view, then returns the last fragment
     * of type T in walk order.
     */
    private inline fun <reified T : Fragment> waitFragment(): T {
        waitFor { all(gift.supportFragmentManager).any { it is T && it.view != null } }
        return all(gift.supportFragmentManager).filterIsInstance<T>().last()
    }

    /**
     * Null when no toast has been shown yet or its view is not a TextView, so a comparison with a
     * string just fails until the expected toast appears.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun clip() = ClipboardUtils.getText().toString()

    private fun ListView.tap(i: Int) {
        // A ListView creates its child views only once it is laid out. getChildAt counts visible
        // rows only, hence the index i minus firstVisiblePosition; the item id passed is 0.
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        performItemClick(getChildAt(i - firstVisiblePosition), i, 0)
    }

    @Test
    fun servicePageRowsDotsAndContacts() {
        val page = enterService(loggedIn = false)
        // Row 1 is the FAQ row and starts with its unread dot shown, while row 0 shows none.
        assertEquals("Câu hỏi thường gặp", row(page, 1).findViewById<TextView>(R.id.mTitle).text)
        assertEquals(View.VISIBLE, row(page, 1).findViewById<View>(R.id.mReadIcon).visibility)
        assertEquals(View.GONE, row(page, 0).findViewById<View>(R.id.mReadIcon).visibility)
        waitFor { server.log.contains("/img/service_banner.png") } // the header's banner image is asked for

        // Email: copied and toasted.
        row(page, 3).performClick()
        assertEquals("hotro@cocole.example", clip())
        assertEquals("Đã sao chép", toast())

        // LINE, not installed: copied, then the pop's text gives the not-installed message.
        row(page, 2).performClick()
        assertEquals("cocole_line", clip())
        // The contact pop is attached to the activity's window rather than the page's view, so its
        // copy_txt is looked up from the decor view.
        gift.window.decorView.findViewById<TextView>(R.id.copy_txt).performClick()
        waitFor { toast() == "Chưa cài đặt LINE" }

        // WeChat, installed: the pop's text starts the app.
        val pm = shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
        val launcher = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        // Registers the package together with a MAIN/LAUNCHER activity, so the package manager
        // reports the app as installed and a launch intent for it resolves.
        pm.installPackage(PackageInfo().apply { packageName = launcher.packageName; applicationInfo = ApplicationInfo().apply { packageName = launcher.packageName } })
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        row(page, 4).performClick()
        gift.window.decorView.findViewById<TextView>(R.id.copy_txt).performClick()
        waitFor { shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity?.`package` == "com.tencent.mm" }

        // The FAQ row clears its dot and opens the FAQ.
        row(page, 1).performClick()
        waitFragment<IssueFragment>()
        assertEquals(View.GONE, row(page, 1).findViewById<View>(R.id.mReadIcon).visibility)
    }

    private fun openFaq(): View {
        row(enterService(loggedIn = false), 1).performClick()
        val faq = waitFragment<IssueFragment>().requireView()
        // The FAQ list is filled from the server, which holds four questions, so a count of 4
        // means it has loaded.
        waitFor { faq.findViewById<ListView>(R.id.mListView).adapter.count == 4 }
        return faq
    }

    @Test
    fun faqSearchClosesOnNoMatchAndPickOpensAnswer() {
        val faq = openFaq()
        // No match: the search panel closes itself.
        faq.findViewById<EditText>(R.id.mSearchEd).setText("không có gì")
        faq.findViewById<View>(R.id.mSearchBtn).performClick()
        val possess = faq.findViewById<ViewGroup>(R.id.mSearchPossess)
        // Both must hold: the search request was the last one the server saw, and the results
        // panel no longer contains a list.
        waitFor { server.log.last() == "/kkservingQuSearch" && possess.findViewById<View>(R.id.mListView) == null }

        // A match: its title is listed and a pick opens the answer.
        faq.findViewById<EditText>(R.id.mSearchEd).setText("nạp tiền")
        faq.findViewById<View>(R.id.mSearchBtn).performClick()
        // The result list is created inside mSearchPossess only when results arrive, so it is
        // captured from within the wait once it holds the single match.
        lateinit var found: ListView
        waitFor { possess.findViewById<ListView>(R.id.mListView)?.also { found = it }?.adapter?.count == 1 }
        found.tap(0)
        val answer = waitFragment<IssueDetailFragment>().requireView()
        waitFor { answer.findViewById<TextView>(R.id.mTitleTv).text.toString() == "Nạp tiền nhưng chưa nhận được vật phẩm" }
    }

    @Test
    fun faqAnswerShowsHtmlAndHelpfulLocksButtons() {
        openFaq().findViewById<ListView>(R.id.mListView).tap(1)
        val answer = waitFragment<IssueDetailFragment>().requireView()
        // The answer loads asynchronously; a non-empty title marks it as loaded before the body is
        // checked.
        waitFor { answer.findViewById<TextView>(R.id.mTitleTv).text.isNotEmpty() }
        // mDesTv holds the answer body as displayed text, so the phrase is looked for in the
        // rendered text, not in markup.
        assertTrue(answer.findViewById<TextView>(R.id.mDesTv).text.contains("phiếu hỗ trợ"))

        // Helpful: stored by the server, then both buttons are locked.
        answer.findViewById<View>(R.id.main_helpful).performClick()
        val helpful = answer.findViewById<View>(R.id.main_helpful)
        waitFor { helpful.isSelected }
        assertFalse(helpful.isClickable)
        assertEquals(View.GONE, answer.findViewById<View>(R.id.mNoHelpful).visibility)
    }

    @Test
    fun unknownQuestionShowsServerMessage() {
        openFaq()
        // Opens a detail page directly for question id 999, which the test server does not know.
        waitFragment<IssueFragment>().start(IssueDetailFragment.newInstance("999"))
        val loading = waitFragment<IssueDetailFragment>().requireView().findViewById<StateLayout>(R.id.mLoading)
        // The page's StateLayout switches to its error state, and its error text is the server's
        // message.
        waitFor { loading.state == StateLayout.STATE_ERROR }
        assertEquals("Không tìm thấy câu hỏi", loading.errorTextEx)
    }

    @Test
    fun myWorkOrdersPageRefreshAndOpen() {
        val page = enterService(loggedIn = true)
        val uid = UnitySp.getUserid()
        // Twelve orders are added straight on the server, numbered 1 to 12 in their text.
        repeat(12) { ServiceApi.addWorkOrder(server, uid, "Sự cố số ${it + 1}\nchi tiết", emptyList()) }
        // The order at index 0 gets an unread count of 2; it is the one the list shows first.
        ServiceApi.ordersOf(uid)[0].unread = 2
        row(page, 0).performClick()
        val orders = waitFragment<MyHistoryFragment>().requireView()
        val list = orders.findViewById<ListView>(R.id.mListView)
        // The first page holds 10 of the 12 orders.
        waitFor { list.adapter.count == 10 }
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        val first = list.getChildAt(0)
        // The description is shown with every space and the line break removed, so "Sự cố số
        // 12\nchi tiết" becomes "Sựcốsố12chitiết".
        assertEquals("Sựcốsố12chitiết", first.findViewById<TextView>(R.id.descriptionTv).text.toString())
        assertEquals("2", first.findViewById<TextView>(R.id.unReading).text.toString())
        assertEquals("Đang chờ xử lý", first.findViewById<TextView>(R.id.stateName).text.toString())

        val refresh = orders.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        refresh.startLoadMore()
        // Loading more adds the remaining 2 orders: 10 + 2 = 12.
        waitFor { list.adapter.count == 12 }
        ServiceApi.addWorkOrder(server, uid, "Mới", emptyList())
        refresh.startRefresh()
        // A refresh goes back to page one: 10 rows out of the 13 orders now stored, with the new
        // one on top.
        waitFor { list.adapter.count == 10 && (list.adapter.getItem(0) as Any).toString().contains("Mới") }
        // A chat whose state changed asks for a refresh when it closes: from page one, after paging too.
        refresh.startLoadMore()
        // Paging works again after the refresh: 10 + 3 = 13.
        waitFor { list.adapter.count == 13 }
        ServiceApi.addWorkOrder(server, uid, "Mới nhất", emptyList())
        // The sticky To_Refresh event reloads the list from page one, giving 10 rows of the 14
        // orders with the newest first.
        EventNotify.getInstance().with("To_Refresh").postStickyData("")
        waitFor { list.adapter.count == 10 && (list.adapter.getItem(0) as Any).toString().contains("Mới nhất") }

        // Tapping an order opens its chat page.
        list.tap(0)
        waitFragment<OnLineFragment>()
    }

    @Test
    fun newWorkOrderNeedsTextUploadsImageThenOpensItsChat() {
        row(enterService(loggedIn = true), 0).performClick()
        val orders = waitFragment<MyHistoryFragment>().requireView()
        // A new user has no orders, so the list settles in its empty state, and that state's
        // button opens the form.
        waitFor { orders.findViewById<StateLayout>(R.id.mLoading).state == StateLayout.STATE_EMPTY }
        orders.findViewById<View>(R.id.history_hand_over).performClick()
        val form = waitFragment<MyIssueSendFragment>().requireView()

        // The form's submit button shares the history_hand_over id; with no text it only toasts
        // and nothing is stored on the server.
        form.findViewById<View>(R.id.history_hand_over).performClick()
        waitFor { toast() == "Vui lòng nhập nội dung cần hỗ trợ" }
        assertTrue(ServiceApi.ordersOf(UnitySp.getUserid()).isEmpty())

        // One image picked from the album; it is uploaded when the order is sent.
        Robolectric.setupContentProvider(AlbumTest.MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val image = File(gift.filesDir, "proof.png").apply { writeText("proof") }
        gift.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", image.path); put("bucket_display_name", "Camera"); put("mime_type", "image/png")
            put("date_added", 1L); put("_size", image.length())
        })
        form.findViewById<View>(R.id.mAddImg).performClick()
        val album = waitFragment<AlbumFragment>().requireView()
        val grid = album.findViewById<RecyclerView>(R.id.unity_list_recycler)
        // The album lists the single inserted image.
        waitFor { (grid.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.albumChecked).performClick()
        // Confirming the pick hands the chosen image back to the form.
        album.findViewById<View>(R.id.mCheckItemTextView).performClick()
        waitFor { form.findViewById<TextView>(R.id.mImgCount).text.toString() == "1/3" }

        form.findViewById<EditText>(R.id.mInputEd).setText("Không nhận được quà")
        form.findViewById<View>(R.id.history_hand_over).performClick()
        waitFor { toast() == "Gửi thành công" }
        // On success the chat page for the new order opens.
        waitFragment<OnLineFragment>()
        // The work-order list under the chat has been told, and shows the new order.
        waitFor { orders.findViewById<ListView>(R.id.mListView).adapter.count == 1 }
        val order = ServiceApi.ordersOf(UnitySp.getUserid()).single()
        assertEquals("Không nhận được quà", order.content)
        // The order's media holds a URL served by the test server. Reading it returns the bytes
        // written to proof.png, which shows the image was uploaded.
        assertEquals("proof", URL(order.media.single()).readText())
        // The form fragment has been removed, not just hidden.
        assertNull(all(gift.supportFragmentManager).firstOrNull { it is MyIssueSendFragment && it.isAdded })
    }
}
