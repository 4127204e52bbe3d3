/*
 * Drives the store tab of the user centre under Robolectric against the test server. It covers the
 * table of top-up requests with its pages and coloured states, a failed page being asked for
 * again, the amount grid and its total, a custom amount priced by the server, and sending a
 * request with a proof image. login makes a user and loads the configuration, and seedOrders
 * writes requests straight into StoreApi.ORDERS for that user. openStore opens the user centre and
 * taps its third bottom tab; openCharge goes on to the top-up form. drag and pullAtEnd feed
 * synthetic touch gestures to the refresh layout to page and refresh the table.
 */
package rugby.flyer.cocole.store

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore
import android.widget.ImageView
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import java.time.Duration
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.album.AlbumTest
import rugby.flyer.cocole.album.ui.AlbumFragment
import rugby.flyer.cocole.album.ui.AlbumPanel
import rugby.flyer.cocole.extra.easy_refresh_layout.EasyRefreshLayout
import rugby.flyer.cocole.extra.easy_refresh_layout.LoadModel
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.ChargeFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeOrderStatus
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeTab
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.view.OrderStatusDrawFormat
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.views.SmartTableFrame
import rugby.flyer.cocole.lief.views.bottom_bar.BottomBar
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy
import rugby.flyer.cocole.unity.Unity
import server.StoreApi
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class StoreTest : SdkTest() {

    /**
     * Set by login; seedOrders and the checks on StoreApi.ORDERS use its uid, so login must come
     * first.
     */
    private lateinit var user: StubServer.User
    private lateinit var centre: Activity
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun login() {
        // nanoTime keeps the user name unique between tests.
        user = server.newUser("store" + System.nanoTime(), "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${user.uid}","token":"${user.token}"}""", AuthUser::class.java))
        // Starts loading the configuration and waits until gameBackground is set, before any page
        // opens.
        KKThreadProxy.onConfig()
        waitFor { Unity.configurator.gameBackground != null }
    }

    /**
     * Appends n requests for the user, numbered NAP0 upwards from 0 on every call, with states
     * cycling "1", "2", "3" by index. For example, NAP1 gets "2", which the table shows as "Đã
     * duyệt".
     */
    private fun seedOrders(n: Int) = repeat(n) { i ->
        StoreApi.ORDERS.getOrPut(user.uid) { ArrayList() }.add(StoreApi.Order().apply {
            orders_num = "NAP$i"; coinMoney = "50000 VND"; coinMoneyUsd = "2"; date = "2026-12-16 10:00"
            StoreApi.setState(server, this, listOf("1", "2", "3")[i % 3])
        })
    }

    /** The game opens the user centre, then the player taps the store tab. */
    private fun openStore() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A bare Activity takes the game's place; the intent it was asked to start builds
        // PlayGiftActivity.
        Unity.userEvent().enterUserCenter(game)
        centre = Robolectric.buildActivity(PlayGiftActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // Tab 2, counted from 0, is the store tab; the wait covers the bottom bar being built.
        waitFor { centre.findViewById<BottomBar>(R.id.mBottomBar)?.getItem(2) != null }
        centre.findViewById<BottomBar>(R.id.mBottomBar).getItem(2).performClick()
        waitFor { centre.findViewById<View>(R.id.mTable) != null }
    }

    private fun table() = centre.findViewById<SmartTableFrame<StoreExChangeTab>>(R.id.mTable).table
    /**
     * -1 means no table data yet, and 0 means data arrived with no rows, which openCharge counts
     * as loaded.
     */
    private fun rows() = table().tableData?.lineSize ?: -1
    private fun <T : View> find(id: Int): T = centre.findViewById(id)
    private fun text(id: Int) = find<TextView>(id).text.toString()
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /**
     * Runs 200 ms of main-looper time, so posted work and short animations finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** A finger drag of dy pixels, straight down (dy > 0) or up, in the middle of the view. */
    private fun drag(v: View, dy: Float) {
        // Every event shares the down time t. The ten moves come 10 ms apart in equal steps, and
        // the up comes at 120 ms, all on the vertical centre line. For example, dy = -300 moves
        // the finger up 30 px a step, ending 300 px above the centre.
        val t = SystemClock.uptimeMillis()
        val x = v.width / 2f
        val y = v.height / 2f
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0))
        settle()
    }

    /** Drags until the table is at its end that way (dy < 0: its bottom), then pulls once more. */
    private fun pullAtEnd(dy: Float) {
        var tries = 0
        // Direction 1 asks whether the table can still scroll further down, which a finger moving
        // up (dy < 0) causes. The loop stops at the table's end or after 10 drags, whichever comes
        // first.
        while (table().canScrollVertically(if (dy < 0) 1 else -1) && tries++ < 10) drag(find(R.id.refreshLayout), dy)
        // This last drag, made at the end, is the one the refresh layout turns into a load-more
        // (dy < 0) or a refresh (dy > 0).
        drag(find(R.id.refreshLayout), dy)
    }

    @Test
    fun ordersTableShowsPagesWithColouredStatusAndRefreshes() {
        login()
        seedOrders(12)
        openStore()
        // The first page holds 10 of the 12 requests.
        waitFor { rows() == 10 }
        assertEquals("Gửi yêu cầu nạp", text(R.id.mApplyOrder))
        val columns = table().tableData.columns
        assertEquals(centre.getString(R.string.unity_july_order_num), columns[0].columnName)
        // Column 0 is the order number, and the first row is NAP0.
        assertEquals("NAP0", columns[0].formatData(0))
        val status = columns[4]
        assertTrue(status.drawFormat is OrderStatusDrawFormat)
        // Row 1 is NAP1, seeded with state "2".
        val verified = status.formatData(1) as StoreExChangeOrderStatus
        assertEquals("Đã duyệt", verified.orderStatus)
        assertEquals(ContextCompat.getColor(centre, R.color.unity_store_exchange_on_verified), verified.orderStatusTextColor)
        // Pull up at the bottom of the table: the second page is added.
        settle()
        pullAtEnd(-300f)
        // The second page adds the remaining 2 requests: 10 + 2 = 12.
        waitFor { rows() == 12 }
        // The third page is empty: the end of the list, load-more stops.
        pullAtEnd(-300f)
        waitFor { find<EasyRefreshLayout>(R.id.refreshLayout).getLoadMoreModel() == LoadModel.NONE }
        // Pull down at the top: the first page again, with the order sent meanwhile.
        seedOrders(1)
        // seedOrders(1) appends another NAP0 at index 12. It is moved to the front and renamed
        // NEW, so page one should now start with it, out of 13 requests.
        StoreApi.ORDERS[user.uid]!!.add(0, StoreApi.ORDERS[user.uid]!!.removeAt(12).apply { orders_num = "NEW" })
        pullAtEnd(300f)
        waitFor { rows() == 10 && table().tableData.columns[0].formatData(0) == "NEW" }
        // After the refresh the list pages again.
        pullAtEnd(-300f)
        // Load-more works again after the refresh: 10 + 3 = 13.
        waitFor { rows() == 13 }
    }

    @Test
    fun failedLaterPageKeepsTheRowsAndIsAskedForAgain() {
        login()
        seedOrders(12)
        // The original handler is kept so it can still serve the other pages and be put back.
        val list = server.endpoint("/kktranPayList")
        // Page 2 fails with status 500 and the message the app should toast; every other page is
        // served as before.
        server.on("/kktranPayList") { call -> if (call.param("page") == "2") throw StubServer.Fault(500, "Máy chủ bận") else list.handle(call) }
        try {
            openStore()
            waitFor { rows() == 10 }
            settle()
            pullAtEnd(-300f)
            waitFor { toast() == "Máy chủ bận" }
            // The failure leaves the table page showing, with its 10 rows kept.
            assertTrue(find<View>(R.id.refreshLayout).isShown)
            assertEquals(10, rows())
        } finally {
            // Restored in finally, so a failed assertion above does not leave page 2 failing.
            server.on("/kktranPayList", list)
        }
        // Pulling again asks for page 2 once more, which now succeeds and gives 12 rows.
        pullAtEnd(-300f)
        waitFor { rows() == 12 }
    }

    private fun openCharge(): ChargeFragment {
        openStore()
        // rows() >= 0 holds as soon as table data exists, even with no rows, as for a new user.
        waitFor { rows() >= 0 || text(R.id.mApplyOrder) == "Gửi yêu cầu nạp" }
        find<View>(R.id.mApplyOrder).performClick()
        // The form lists two account types; the wait covers its data arriving.
        waitFor { centre.findViewById<ViewGroup>(R.id.mAccountTypeGroup)?.childCount == 2 }
        find<View>(R.id.mDesOk).performClick()
        settle()
        // Exactly one ChargeFragment must be in the activity's fragment manager, or single()
        // throws.
        return (centre as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ChargeFragment>().single()
    }

    private fun grid(): RecyclerView = centre.findViewById(R.id.unity_list_recycler)

    /** The tile of the i-th amount of the selected account type. */
    private fun tile(i: Int): View {
        settle()
        // Tile i sits after the adapter's header views, at position headerLayoutCount + i.
        val header = (grid().adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        return grid().findViewHolderForAdapterPosition(header + i)!!.itemView
    }

    private fun total() = text(R.id.mTotalMoney)

    /** Types into the open number popup and confirms. */
    private fun typeNumber(value: String) {
        settle()
        find<EditText>(R.id.mInputEd).setText(value)
        find<View>(R.id.mInputOk).performClick()
        settle()
    }

    @Test
    fun topUpGridTogglesAmountsAndSetsCounts() {
        login()
        openCharge()
        assertTrue(find<TextView>(R.id.mAccountInfo).text.contains("0071 0012 34567"))
        // The first amount comes preselected.
        assertEquals("Tổng: 20000 VND", total())
        tile(1).performClick()
        // Tile 1 is the 50000 VND amount: 20000 + 50000 = 70000.
        assertEquals("Tổng: 70000 VND", total())
        tile(1).findViewById<View>(R.id.add_num).performClick()
        // Its count rises to 2: 20000 + 2 × 50000 = 120000.
        assertEquals("Tổng: 120000 VND", total())
        assertEquals("2", tile(1).findViewById<TextView>(R.id.num_text).text.toString())
        tile(0).performClick()
        // Tapping tile 0 drops its 20000: 2 × 50000 = 100000.
        assertEquals("Tổng: 100000 VND", total())
        tile(1).findViewById<View>(R.id.num_text).performClick()
        // Tapping the count opened the number popup, and typing 5 gives 5 × 50000 = 250000.
        typeNumber("5")
        assertEquals("Tổng: 250000 VND", total())
        tile(1).findViewById<View>(R.id.dis_num).performClick()
        // Minus lowers the count to 4: 4 × 50000 = 200000.
        assertEquals("Tổng: 200000 VND", total())
        // Minus on an amount not chosen leaves it unchosen.
        tile(2).findViewById<View>(R.id.dis_num).performClick()
        assertEquals("Tổng: 200000 VND", total())
        assertTrue(!tile(2).findViewById<View>(R.id.mItemPanel).isSelected)
        // The other account type shows its own amounts.
        find<ViewGroup>(R.id.mAccountTypeGroup).getChildAt(1).performClick()
        // The second account type's total starts at 10 USDT.
        assertEquals("Tổng: 10 USDT", total())
        // Four amount tiles, not counting the footer.
        assertEquals(4, grid().adapter!!.itemCount - (grid().adapter as BaseQuickAdapter<*, *>).footerLayoutCount)
    }

    @Test
    fun customAmountShowsItsUsdValueFromTheServer() {
        login()
        openCharge()
        // A refused amount is toasted and leaves the custom tile empty, so a tap asks again.
        tile(6).performClick()
        typeNumber("0")
        waitFor { toast() == "Số tiền không hợp lệ" }
        // The refused 0 changes nothing, and the preselected 20000 VND stays.
        assertEquals("Tổng: 20000 VND", total())
        tile(6).performClick()
        typeNumber("250000")
        waitFor { total().contains("≈ 10 USD") }
        // The server's USD estimate follows the VND amount after two spaces.
        assertEquals("Tổng: 250000 VND  ≈ 10 USD", total())
        assertTrue(tile(6).findViewById<TextView>(R.id.mValueTv).text.contains("≈ 10 USD"))
        // The custom amount is sent alone: the fixed amount is no longer selected.
        assertTrue(!tile(0).findViewById<View>(R.id.mItemPanel).isSelected)
    }

    @Test
    fun submitNeedsAnAmountAndProofImages() {
        login()
        openCharge()
        // Tapping the preselected tile 0 deselects it and leaves no amount, so sending only
        // toasts.
        tile(0).performClick()
        find<View>(R.id.mHandOver).performClick()
        assertEquals(centre.getString(R.string.unity_game_leve), toast())
        tile(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a second tap within a second is ignored
        find<View>(R.id.mHandOver).performClick()
        // With an amount but no proof image, sending is refused with this toast and no request
        // reaches the server.
        waitFor { toast() == "Vui lòng tải lên ảnh chứng từ chuyển khoản" }
        assertTrue(StoreApi.ORDERS[user.uid].isNullOrEmpty())
    }

    @Test
    fun proofImagePickedFromAlbumIsUploadedAndRequestJoinsOrders() {
        // The album's media provider and read permission are set up before the store opens.
        Robolectric.setupContentProvider(AlbumTest.MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The file sits in a Camera folder, matching the bucket name given to its media row.
        val proof = File(app.filesDir, "Camera/proof.png").apply { parentFile!!.mkdirs(); writeText("proof bytes") }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", proof.path); put("bucket_display_name", "Camera"); put("mime_type", "image/png")
            put("date_added", 1L); put("_size", proof.length())
        })
        login()
        openCharge()
        settle()
        find<View>(R.id.mAddImg).performClick()
        val fm = (centre as FragmentActivity).supportFragmentManager
        val album = { fm.fragments.filterIsInstance<AlbumPanel>().firstOrNull()?.childFragmentManager?.fragments?.filterIsInstance<AlbumFragment>()?.firstOrNull() }
        waitFor { album()?.view?.findViewById<RecyclerView>(R.id.unity_list_recycler)?.adapter?.itemCount == 1 }
        settle()
        album()!!.requireView().findViewById<RecyclerView>(R.id.unity_list_recycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.albumChecked).performClick()
        album()!!.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
        // Two children once the picked image is shown in the form's image row.
        waitFor { find<ViewGroup>(R.id.mImgContainer).childCount == 2 }
        assertTrue(find<ViewGroup>(R.id.mImgContainer).getChildAt(0).findViewById<ImageView>(R.id.mImg).drawable != null)
        // The send button shows as selected at this point, with an amount and a proof image both
        // set.
        assertTrue(find<View>(R.id.mHandOver).isSelected)
        find<View>(R.id.mHandOver).performClick()
        waitFor { toast() == centre.getString(R.string.unity_send_success) }
        val order = StoreApi.ORDERS[user.uid]!!.single()
        // The request's picture URL is served by the test server and returns the bytes of
        // proof.png, so the image was uploaded.
        assertEquals("proof bytes", URL(order.pics.single()).readText())
        // Back on the store tab, the new request is the first row, still being checked.
        waitFor { rows() == 1 }
        assertEquals("20000 VND", table().tableData.columns[1].formatData(0))
        assertEquals("Đang duyệt", (table().tableData.columns[4].formatData(0) as StoreExChangeOrderStatus).orderStatus)
    }
}
