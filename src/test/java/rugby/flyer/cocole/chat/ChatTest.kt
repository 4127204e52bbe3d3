/*
 * Robolectric tests drive the in-app customer-service chat against a stub server, asserting on the
 * screen, the server's request log and what the stub records as sent. Before each test, a stub
 * user is created and saved as the logged-in account, and a work order is added whose id keys the
 * chat for the rest of the test. open() reaches the chat the way a player would: PlayGiftActivity
 * on page 2, then the history page, then a tap on the first order row. Service-side messages are
 * injected with say(). Rows are read from the list adapter's data, while on-screen labels come
 * from laid-out row views.
 */
package rugby.flyer.cocole.chat

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vanniktech.emoji.EmojiView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rugby.flyer.cocole.album.ui.AlbumFragment
import rugby.flyer.cocole.album.ui.AlbumPanel
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.extra.view.MediaUploader
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.album.AlbumTest
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.OnLineFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity.UnityFragment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import android.widget.ListView
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import server.ChatApi
import server.ServiceApi
import server.StubServer
import android.os.Looper
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ChatTest : SdkTest() {

    /**
     * A getter, so each use fetches the application context afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var user: StubServer.User
    private lateinit var workId: String
    private lateinit var chat: OnLineFragment

    @Before
    fun order() {
        // The stub user's uid and token go into the saved login, so every SDK request in the test
        // authenticates as this user.
        user = server.newUser("chat", "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${user.uid}","token":"${user.token}"}""", AuthUser::class.java))
        // The work order's title is asserted later in the chat header, and its id string keys both
        // ChatApi.CHATS and the service messages added by say().
        workId = ServiceApi.addWorkOrder(server, user.uid, "Nạp thẻ không nhận được kim cương", listOf(server.url() + "/img/bill.png")).id.toString()
    }

    /**
     * Stays null for any test that never calls open(), so close() then does nothing.
     */
    private var controller: ActivityController<PlayGiftActivity>? = null

    /** Destroys the screen, which stops its poller. */
    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Adds a service-side message to this work order's chat. The tests pair type "0" with text
     * rows and "1" to "4" with image, video, emoji and "more" rows, as serviceRowsOpenTheirPopups
     * asserts.
     */
    private fun say(type: String, content: String, extra: Map<String, String>? = null) =
        ChatApi.serviceSays(workId, type, content, extra)

    /** Opens the service page, its work orders, and taps the order's row. */
    private fun open(loaded: Boolean = true) {
        // setup() runs create, start and resume, and mPageIndex 2 selects the page that hosts the
        // work-order history.
        controller = Robolectric.buildActivity(PlayGiftActivity::class.java,
            Intent(app, PlayGiftActivity::class.java).putExtra("mPageIndex", 2)).setup()
        activity.supportFragmentManager.fragments.filterIsInstance<UnityFragment>().first()
            .start(MyHistoryFragment.newInstance("Phiếu hỗ trợ"))
        reopen(loaded)
    }

    private fun reopen(loaded: Boolean = true) {
        // Only a resumed MyHistoryFragment is used, so one left behind in the back stack is not
        // picked up; this returns null until its view and list exist.
        fun orders() = activity.supportFragmentManager.fragments.filterIsInstance<MyHistoryFragment>().firstOrNull { it.isResumed }
            ?.view?.findViewById<ListView>(R.id.mListView)
        // A child row in the list means the work orders have loaded, so tapping index 0 reaches
        // the order made in order().
        waitFor { (orders()?.childCount ?: 0) > 0 }
        shadowOf(orders()!!).performItemClick(0)
        // With loaded false, the wait ends as soon as an OnLineFragment is added, before its
        // message list has a view; the test that holds back the info reply relies on this.
        waitFor { activity.supportFragmentManager.fragments.any { it is OnLineFragment && (!loaded || it.mMsgList.view != null) } }
        // last() takes the most recently added chat fragment.
        chat = activity.supportFragmentManager.fragments.filterIsInstance<OnLineFragment>().last()
    }

    private val activity get() = controller!!.get()

    private fun recycler() = chat.mMsgList.requireView().findViewById<RecyclerView>(R.id.unity_list_recycler)

    @Suppress("UNCHECKED_CAST")
    private fun rows() = (recycler().adapter as BaseQuickAdapter<OnLineMsgBean, *>).data

    /**
     * The !! makes a row without a chat model fail the test at once.
     */
    private fun texts() = rows().map { it.mChatModel!!.content }
    private fun kinds() = rows().map { it.javaClass.simpleName }
    private fun <T : View> v(id: Int): T = chat.requireView().findViewById(id)

    /** The row of a message as laid out, scrolled into view. */
    private fun rowView(index: Int): View {
        // The header takes adapter position 0, so message 3 sits at position 4.
        val position = index + 1 // the scrolling header
        recycler().scrollToPosition(position)
        // Scrolling lays rows out asynchronously, so the holder only exists after the looper has
        // run.
        waitFor { recycler().findViewHolderForAdapterPosition(position) != null }
        return recycler().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private inline fun <reified T : View> popup(): T? = find(activity.window.decorView, T::class.java)

    /**
     * Depth-first, in child order: a matching view is returned itself, otherwise the first match
     * among its descendants; a non-group view that does not match gives null.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * The log holds request paths, so these count older-page loads (Pre) and polling calls (Next)
     * made so far.
     */
    private fun pre() = server.log.count { it == "/kkservingWoOrChListPre" }
    private fun polls() = server.log.count { it == "/kkservingWoOrChListNext" }

    /**
     * Contents the stub recorded from this user, i.e. what the client really sent; the !! fails if
     * the chat was never created.
     */
    private fun sent() = ChatApi.CHATS[workId.toLong()]!!.messages.filter { it["uid"] == user.uid }.map { it["content"] }

    @Test
    fun openShowsHeaderAndLatestPageAndPullLoadsOlder() {
        // Twelve replies where one page holds ten: opening shows replies 2 to 11, and one pull
        // adds 0 and 1.
        repeat(12) { say("0", "Trả lời $it") }
        // Baseline, so that only older-page loads made by this test are counted.
        val pre = pre()
        open()
        waitFor { rows().size == 10 }
        assertEquals(1, pre() - pre)
        assertEquals((2..11).map { "Trả lời $it" }, texts())
        val header = (recycler().adapter as BaseQuickAdapter<*, *>).headerLayout!!
        assertEquals("Nạp thẻ không nhận được kim cương", header.findViewById<TextView>(R.id.mTitleTxt).text.toString())
        // Tapping the header's open text shows a popup window carrying the full title.
        header.findViewById<View>(R.id.main_open_text).performClick()
        val full = shadowOf(app).latestPopupWindow!!
        assertTrue(full.isShowing)
        assertEquals("Nạp thẻ không nhận được kim cương", full.contentView.findViewById<TextView>(R.id.mTitleTxt).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.july_end_up_service).visibility)

        // The second Pre request prepends the two oldest replies, which puts "Trả lời 0" first.
        chat.mMsgList.onRefresh()
        waitFor { rows().size == 12 }
        assertEquals("Trả lời 0", texts()[0])
        assertEquals(2, pre() - pre)
    }

    @Test
    fun pollingShowsServiceRepliesAndReadLabels() {
        open()
        v<EditText>(R.id.mInputEd).setText("Xin chào")
        v<View>(R.id.sendMsg).performClick()
        waitFor { rows().size == 1 }
        // The message the user just sent carries the "Chưa xem" label until a service reply
        // arrives.
        assertEquals("Chưa xem", rowView(0).findViewById<TextView>(R.id.mReadingStatus).text.toString())
        // No user action follows, so the reply can only reach the list through polling.
        say("0", "Chào bạn, chúng tôi đang kiểm tra")
        waitFor { rows().size == 2 }
        assertEquals("ServiceMsgBean", kinds()[1])
        waitFor { rowView(0).findViewById<TextView>(R.id.mReadingStatus).text.toString() == "Đã xem" }
    }

    @Test
    fun sendTextEmojiImageAndVideo() {
        // Registers the test media provider under the MediaStore authority, so the album picker
        // queries the rows that pick() inserts.
        Robolectric.setupContentProvider(AlbumTest.MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        open()
        val input = v<EditText>(R.id.mInputEd)
        input.setText("Mã giao dịch 123")
        // The IME send action sends just as the button does, and the input is emptied afterwards.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor { rows().size == 1 }
        assertEquals("", input.text.toString())

        v<View>(R.id.emj_icon).performClick()
        waitFor { popup<EmojiView>() != null }
        // The first emoji of the panel's first page goes into the input.
        waitFor { popup<EmojiView>()!!.emoji() != null }
        popup<EmojiView>()!!.emoji()!!.performClick()
        val smile = input.text.toString()
        assertTrue(smile.isNotEmpty())
        // The panel's backspace takes the emoji away whole, then it is picked again.
        chat.onEmojiBackspaceClick()
        assertEquals("", input.text.toString())
        popup<EmojiView>()!!.emoji()!!.performClick()
        v<View>(R.id.sendMsg).performClick()
        waitFor { rows().size == 2 }

        pick(R.id.img_v1, "proof.png", "image/png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        waitFor { rows().size == 3 }
        pick(R.id.video_v1, "bug.mp4", "video/mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        waitFor { rows().size == 4 }
        assertEquals(listOf("UserMsgBean", "UserMsgBean", "UserMsgImgBean", "UserVideoBean"), kinds())
        assertEquals(smile, texts()[1])
        // Image and video rows hold the uploaded file URL, so the user's rows and the stub's
        // record match one to one.
        assertEquals(texts(), sent())
        assertTrue(sent()[2]!!.startsWith(server.url() + "/kkfiles/"))
    }

    @Test
    fun failedUploadTakesItsCoverAwayAndSendsNothing() {
        Robolectric.setupContentProvider(AlbumTest.MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        open()
        // The real upload handler is kept and restored in finally, so later uploads in this
        // process work again.
        val upload = server.endpoint(MediaUploader.UPLOAD_PATH)
        server.on(MediaUploader.UPLOAD_PATH) { throw StubServer.Fault(500, "Máy chủ bận") }
        try {
            pick(R.id.img_v1, "proof.png", "image/png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unity_album_upload_failed) }
        } finally {
            server.on(MediaUploader.UPLOAD_PATH, upload)
        }
        // After the failure, the upload cover is hidden and nothing reaches the chat.
        assertEquals(View.GONE, chat.mUploadLay!!.visibility)
        assertTrue(sent().isEmpty())
    }

    @Test
    fun chatClosedBeforeItsInfoReplyIgnoresTheReply() {
        // The replacement handler, running on the server's thread, signals that the info request
        // arrived, then blocks until the test releases it.
        val info = server.endpoint("/kkservingWoOrChInfo")
        val asked = CountDownLatch(1)
        val reply = CountDownLatch(1)
        server.on("/kkservingWoOrChInfo") { call -> asked.countDown(); reply.await(); info.handle(call) }
        try {
            open(loaded = false)
            waitFor { asked.count == 0L }
            // The chat is popped while its info request is still unanswered.
            chat.pop()
            waitFor { activity.supportFragmentManager.fragments.none { it is OnLineFragment } }
        } finally {
            server.on("/kkservingWoOrChInfo", info)
            // Released only after the real handler is back, so the blocked call completes and its
            // answer reaches a chat that is already closed.
            reply.countDown()
        }
        awaitAnswers()
        // Because the late reply is ignored, the message list is never added.
        assertTrue(!chat.mMsgList.isAdded)
    }

    private fun pick(viewId: Int, name: String, mime: String, uri: android.net.Uri) {
        // The file's content does not matter; its path and length fill the media row.
        val file = File(app.filesDir, name).apply { writeText("media $name") }
        app.contentResolver.insert(uri, ContentValues().apply {
            put("_data", file.path); put("bucket_display_name", "Camera"); put("mime_type", mime)
            // date_added is 1 and duration is 1000 ms; the video row needs the duration.
            put("date_added", 1L); put("_size", file.length()); put("duration", 1000L)
        })
        v<View>(viewId).performClick()
        // The resumed AlbumFragment inside the newest AlbumPanel holds the grid.
        fun grid() = activity.supportFragmentManager.fragments.filterIsInstance<AlbumPanel>().lastOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<AlbumFragment>()?.firstOrNull { it.isResumed }
        fun list() = grid()?.view?.findViewById<RecyclerView>(R.id.unity_list_recycler)
        waitFor { list()?.findViewHolderForAdapterPosition(0) != null }
        // Checks the first item, then the confirm view sends the selection.
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.albumChecked).performClick()
        grid()!!.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
    }

    /** The first emoji shown in the panel. */
    private fun View.emoji(): View? = find(this, Class.forName("com.vanniktech.emoji.internal.EmojiImageView") as Class<View>)

    @Test
    fun serviceRowsOpenTheirPopups() {
        say("1", server.url() + "/img/shot.png")
        val clip = server.url() + "/img/clip.mp4"
        // ShadowMediaPlayer only plays sources it has been told about; this one lasts 10,000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(10_000, 0))
        say("2", clip)
        say("3", server.url() + "/img/smile.png")
        // The extra fields become the "more" row's title, description and question id.
        say("4", "Cách nạp thẻ", mapOf("title" to "Cách nạp thẻ", "description" to "Xem hướng dẫn", "question_id" to "1"))
        open()
        waitFor { rows().size == 4 }
        assertEquals(listOf("ServiceMsgImgBean", "ServiceMsgVideoBean", "ServiceMsgEmjBean", "ServiceMoreMsgBean"), kinds())
        rowView(0).findViewById<View>(R.id.mImg).performClick()
        waitFor { popup<ImgPreviewPop>() != null }
        rowView(1).findViewById<View>(R.id.mVideo).performClick()
        waitFor { popup<VideoViewPop>() != null }
        waitFor { popup<GiftBagVideoPlayer>()!!.state == Jzvd.STATE_PLAYING }
        rowView(3).findViewById<View>(R.id.mPopTv).performClick()
        // The popup loads the question's details, so a /kkservingQuInfo request must appear in the
        // log.
        waitFor { popup<ServiceMoreMsgPop>() != null && "/kkservingQuInfo" in server.log }
    }

    @Test
    fun endDisablesInputResumeEnablesItAndLeavingCachesAndRefreshes() {
        say("0", "Đã xử lý xong")
        open()
        waitFor { rows().size == 1 }
        // Ending the service sets the work order's state to "2", hides send, makes the input
        // TYPE_NULL and shows the resume button.
        v<View>(R.id.july_end_up_service).performClick()
        waitFor { v<View>(R.id.sendMsg).visibility == View.GONE }
        assertEquals("2", ServiceApi.WORK_ORDERS[workId.toLong()]!!.state)
        assertEquals(InputType.TYPE_NULL, v<EditText>(R.id.mInputEd).inputType)
        assertEquals(View.VISIBLE, v<View>(R.id.july_service_go_on).visibility)
        v<View>(R.id.july_service_go_on).performClick()
        waitFor { v<View>(R.id.sendMsg).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, v<View>(R.id.july_end_up_service).visibility)

        // Leaving reloads the work orders.
        val lists = server.log.count { it == "/kkservingWoOrList" }
        // Leaving the chat triggers another /kkservingWoOrList request, which refreshes the
        // history.
        chat.pop()
        waitFor { server.log.count { it == "/kkservingWoOrList" } > lists }
        // The closed chat polls no more.
        val polls = polls()
        // Real time passes so that any poll still scheduled would fire before the count is
        // compared again.
        Thread.sleep(1500)
        waitFor { true }
        assertEquals(polls, polls())
    }

    @Test
    fun reopenedChatComesFromTheCacheAndEmptyTextSendsNothing() {
        say("0", "Tin cũ")
        open()
        // The input is empty, so the tap sends nothing and the only row is the service message.
        v<View>(R.id.sendMsg).performClick()
        waitFor { rows().size == 1 }
        chat.pop()
        waitFor { !chat.isAdded }
        val pre = pre()
        say("0", "Tin mới")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the row ignores a second tap within a second
        reopen()
        waitFor { rows().isNotEmpty() }
        // The reopened chat first shows the cached row. The new reply then arrives by polling,
        // with no older-page request (pre is unchanged).
        assertEquals("Tin cũ", texts()[0])
        waitFor { rows().size == 2 }
        assertEquals(pre, pre())
        assertEquals(emptyList<String>(), sent())
    }
}
