/*
 * Drives the SDK's media picker end to end under Robolectric, with a fake MediaStore behind the
 * ContentResolver and the picker opened from a plain fragment on a UnityActivity. Each test
 * inserts rows with media(), starts an album builder on the host fragment, then steps the main
 * looper with settle() and waitFor until the grid fragment inside the AlbumPanel has loaded and
 * bound its rows. Taps on the grid, the folder list and the confirm button go through real view
 * holders, so check() and the asserts need settle() first to let layout catch up. The upload tests
 * also need the shared stub server, first for a logged-in user and then to read the uploaded file
 * back by its address.
 */
package rugby.flyer.cocole.album

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.bean.AlbumFolder
import rugby.flyer.cocole.album.bean.FunctionVideoBean
import rugby.flyer.cocole.album.impl.MultipleImageAlbum
import rugby.flyer.cocole.album.impl.SingleImageAlbum
import rugby.flyer.cocole.album.impl.VideoAlbum
import rugby.flyer.cocole.album.media_reader.VideoMediaReader
import rugby.flyer.cocole.album.ui.AlbumFolderFragment
import rugby.flyer.cocole.album.ui.AlbumFragment
import rugby.flyer.cocole.album.ui.AlbumPanel
import rugby.flyer.cocole.album.ui.AlbumVideoPreviewFragment
import rugby.flyer.cocole.album.utils.videolist.widget.TextureVideoView
import rugby.flyer.cocole.extra.view.FileImageView
import rugby.flyer.cocole.extra.view.FileImageViewCallback
import rugby.flyer.cocole.extra.view.FileVideoView
import rugby.flyer.cocole.extra.view.FileVideoViewCallBack
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.lief.unity.UnityFragment
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlbumTest : SdkTest() {

    /** The device's MediaStore: rows inserted through the ContentResolver, read back by column. */
    class MediaProvider : ContentProvider() {
        /**
         * Rows per content URI, in insertion order; nothing is ever removed or changed, because
         * delete and update are no-ops that report zero rows.
         */
        private val rows = mutableMapOf<Uri, MutableList<ContentValues>>()
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Stores a copy of the values, so later changes to the caller's ContentValues do not reach
         * the stored row; the id is the row's 1-based place in its URI's list, so the third image
         * insert returns id 3.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val list = rows.getOrPut(uri) { mutableListOf() }
            list.add(ContentValues(values))
            return ContentUris.withAppendedId(uri, list.size.toLong())
        }

        /**
         * Only the projection is honoured: selection, arguments and sort order are ignored, so
         * rows come back in insertion order and any sorting or filtering the picker shows is its
         * own work. Each requested column is read from the stored values, and a column that was
         * never put comes back null.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p ?: arrayOf()).apply { rows[uri]?.forEach { v -> addRow(p!!.map { v.get(it) }) } }
    }

    /** The game's page that a picker opens from. */
    class Host : UnityFragment() {
        /**
         * Gives the host a real view tree, which the upload tests need so they can attach their
         * views to it.
         */
        override fun getLayoutId() = R.layout.unity_album_panel
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: UnityActivity
    private val host = Host()

    /**
     * The provider must be registered before the activity starts, so that every MediaStore query
     * the picker makes reaches it and not Robolectric's empty default.
     */
    @Before
    fun openHost() {
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        activity = Robolectric.buildActivity(UnityActivity::class.java).setup().get()
        activity.loadRootFragment(android.R.id.content, host)
        settle()
    }

    /**
     * Most tests call this before opening a picker; the denied-permission test leaves it out so
     * the picker has to ask for access, and the reader test leaves it out because it bypasses the
     * picker.
     */
    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
    )

    /**
     * Writes a small real file under filesDir/bucket, then records it in the video or image table
     * depending on the MIME prefix. A size of 0 stores the real file length, and any other size is
     * stored as given, so size = 50_000_000 fakes a large video without writing 50 MB.
     */
    private fun media(name: String, bucket: String, added: Long, mime: String, size: Long = 0, duration: Long = 0): File {
        val file = File(app.filesDir, "$bucket/$name").apply { parentFile!!.mkdirs(); writeText("media $name") }
        val video = mime.startsWith("video")
        app.contentResolver.insert(
            if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put("_data", file.path); put("bucket_display_name", bucket); put("mime_type", mime)
                put("date_added", added); put("_size", if (size > 0) size else file.length()); put("duration", duration)
            })
        return file
    }

    /**
     * Runs the main looper's tasks, delayed ones included, for 300 ms of fake time, which covers
     * fragment transactions and RecyclerView layout passes.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Null once the picker has closed, which is what the tests check after a confirm or a refused
     * permission.
     */
    private fun panel() = activity.supportFragmentManager.fragments.filterIsInstance<AlbumPanel>().lastOrNull()
    private fun grid() = panel()!!.childFragmentManager.fragments.filterIsInstance<AlbumFragment>().first()
    private fun view(id: Int): View = grid().requireView().findViewById(id)
    private fun recycler(): RecyclerView = view(R.id.unity_list_recycler) as RecyclerView

    @Suppress("UNCHECKED_CAST")
    private fun items() = (recycler().adapter as BaseQuickAdapter<AlbumFile, *>).data.map { File(it.path).name }

    /**
     * The grid has to be resumed before its adapter is read, and the final settle lays out the
     * view holders that check() will click.
     */
    private fun waitForGrid(count: Int) {
        waitFor { panel()?.childFragmentManager?.fragments?.any { it is AlbumFragment && it.isResumed } == true }
        waitFor { items().size >= count }
        settle()
    }

    /**
     * Settling first gives the RecyclerView a view holder at that position; without it the lookup
     * returns null and the !! throws.
     */
    private fun check(position: Int) {
        settle()
        recycler().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.albumChecked).performClick()
    }

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    @Test
    fun singleImageListsNewestFirstSwitchesFolderAndReturnsPick() {
        grant()
        media("old.jpg", "Camera", 100, "image/jpeg")
        media("new.png", "Screenshots", 300, "image/png")
        media("mid.jpg", "Camera", 200, "image/jpeg")
        var picked: List<AlbumFile>? = null
        SingleImageAlbum(false).onSuccess { picked = it }.execute(host)
        waitForGrid(3)
        // Each file once (load-more must not read the media a second time), newest first.
        assertEquals(listOf("new.png", "mid.jpg", "old.jpg"), items())
        assertEquals("All images", text(R.id.albumFolderName))

        view(R.id.albumFolderLayout).performClick()
        settle()
        val folders = grid().childFragmentManager.fragments.filterIsInstance<AlbumFolderFragment>().first()
        val list = folders.requireView().findViewById<RecyclerView>(R.id.albumFolderList)
        @Suppress("UNCHECKED_CAST")
        val names = (list.adapter as BaseQuickAdapter<AlbumFolder, *>).data.map { it.name }
        // The combined folder comes first; the bucket folders are compared as a set because their
        // order is not fixed here.
        assertEquals("All images", names[0])
        assertEquals(setOf("Camera", "Screenshots"), names.drop(1).toSet())
        list.findViewHolderForAdapterPosition(names.indexOf("Camera"))!!.itemView.performClick()
        settle()
        assertEquals(listOf("mid.jpg", "old.jpg"), items())
        assertEquals("Camera", text(R.id.albumFolderName))

        // In the Camera folder, position 1 is old.jpg (mid.jpg at 200 comes first); the single
        // picker allows one, hence 1/1.
        check(1)
        assertEquals("Done (1/1)", text(R.id.mCheckItemTextView))
        view(R.id.mCheckItemTextView).performClick()
        settle()
        assertEquals(listOf("old.jpg"), picked!!.map { File(it.path).name })
        assertNull(panel())
    }

    @Test
    fun emptyAlbumHidesConfirmUntilARefreshFindsMedia() {
        grant()
        SingleImageAlbum(false).execute(host)
        waitFor { panel()?.childFragmentManager?.fragments?.any { it is AlbumFragment && it.isResumed } == true }
        settle()
        assertEquals(View.GONE, view(R.id.mCheckItemTextView).visibility)
        media("late.jpg", "Camera", 1, "image/jpeg")
        grid().onRefresh()
        waitForGrid(1)
        assertEquals(View.VISIBLE, view(R.id.mCheckItemTextView).visibility)
        assertTrue(view(R.id.albumFolderLayout).isShown)
    }

    @Test
    fun multipleImagesStopAtTheLimitAndCountTheSelection() {
        grant()
        for (i in 1..3) media("p$i.jpg", "Camera", i.toLong(), "image/jpeg")
        MultipleImageAlbum(false).setMaxSelectCount(2).execute(host)
        waitForGrid(3)
        assertFalse(view(R.id.mPreViewTextView).isEnabled)
        check(0)
        check(1)
        check(2)
        // The third tick goes over the limit of 2: a toast is shown and both counters stay at 2.
        // Unticking position 0 then drops the count to 1/2.
        assertEquals("最多选2", ShadowToast.getTextOfLatestToast())
        assertEquals("Done (2/2)", text(R.id.mCheckItemTextView))
        assertEquals("Preview (2)", text(R.id.mPreViewTextView))
        check(0)
        assertEquals("Done (1/2)", text(R.id.mCheckItemTextView))
        assertTrue(view(R.id.mPreViewTextView).isEnabled)
    }

    @Test
    fun videoAlbumLeavesOutFilteredVideosAndPreviewPlays() {
        grant()
        val ok = media("ok.mp4", "Movies", 10, "video/mp4", duration = 10_000)
        media("big.mp4", "Movies", 20, "video/mp4", size = 50_000_000, duration = 10_000)
        media("long.mp4", "Movies", 30, "video/mp4", duration = 600_000)
        media("clip.webm", "Clips", 40, "video/webm", duration = 10_000)
        // Each filter returns true to exclude: big.mp4 (50 MB > 20 MB), long.mp4 (600 s > 60 s)
        // and clip.webm (not mp4) are all caught. With filterVisibility(false) they are dropped
        // rather than shown disabled, so only ok.mp4 is left.
        VideoAlbum(false).videoMaxSizeFilter { it > 20_000_000 }.videoDurationFilter { it > 60_000 }
            .videoTypeFilter { it != "video/mp4" }.filterVisibility(false).execute(host)
        waitForGrid(1)
        assertEquals(listOf("ok.mp4"), items())

        // Registers the file with the shadow MediaPlayer so that preparing it succeeds with a 10 s
        // length; an unknown data source would fail to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ok.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        check(0)
        view(R.id.mPreViewTextView).performClick()
        settle()
        val preview = panel()!!.childFragmentManager.fragments.filterIsInstance<AlbumVideoPreviewFragment>().first()
        val player = preview.requireView().findViewById<TextureVideoView>(R.id.video_view)
        assertFalse(player.isPlaying)
        // The renderer reports its surface; the page's pending start then plays the file.
        player.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 100, 100)
        settle()
        assertTrue(player.isPlaying)
        preview.onBackPressedSupport()
        settle()
        assertFalse(player.isPlaying)
    }

    @Test
    fun filterVisibilityKeepsFilteredVideosDisabledOrDropsTheirFolder() {
        // Reads through VideoMediaReader directly, without the picker UI, so no permission grant
        // is needed here.
        media("a.mp4", "Movies", 10, "video/mp4")
        media("b.webm", "Clips", 20, "video/webm")
        val bean = FunctionVideoBean().videoTypeFilter { it != "video/mp4" }
        val shown = VideoMediaReader().withFunctionBean(bean).allMediaFile
        // With filtered files visible there are three folders: the combined one plus Movies and
        // Clips. The combined folder keeps both files, and only the webm one is disabled.
        assertEquals(3, shown.size)
        assertEquals(listOf(true, false), shown[0].albumFiles.map { it.isDisable })
        val hidden = VideoMediaReader().withFunctionBean(bean.filterVisibility(false)).allMediaFile
        // Hiding filtered files removes b.webm, and with it the Clips folder, which has nothing
        // left.
        assertEquals(listOf("All videos", "Movies"), hidden.map { it.name })
        assertEquals(listOf("a.mp4"), hidden[0].albumFiles.map { File(it.path).name })
    }

    @Test
    fun videoThatTheFiltersDisabledCannotBeTicked() {
        grant()
        media("big.mp4", "Movies", 20, "video/mp4", size = 80_000_000)
        // An 80 MB file goes over the 20 MB filter; filterVisibility(true) keeps it in the grid
        // but disabled, so the tick is ignored and the count stays 0/1.
        VideoAlbum(false).videoMaxSizeFilter { it > 20_000_000 }.filterVisibility(true).execute(host)
        waitForGrid(1)
        check(0)
        assertEquals("Done (0/1)", text(R.id.mCheckItemTextView))
    }

    /**
     * Creates a server account and stores its id and token as the SDK's logged-in user, which the
     * upload request authenticates with.
     */
    private fun login() {
        val user = server.newUser("album", "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${user.uid}","token":"${user.token}"}""", AuthUser::class.java))
    }

    /** Taps the view, checks the first file in the album and confirms; returns what the callback got. */
    private fun pickAndUpload(view: View, got: () -> List<String>?): List<String> {
        (host.requireView() as ViewGroup).addView(view)
        // The view is attached to the host's root first, so the click can open the picker on the
        // host's fragment manager.
        view.performClick()
        waitForGrid(1)
        check(0)
        view(R.id.mCheckItemTextView).performClick()
        waitFor { got() != null }
        return got()!!
    }

    /** An image upload view in the host fragment that hands its addresses to [onResult]. */
    private fun imageView(onResult: (List<String>) -> Unit) = FileImageView(activity).apply {
        setAttachFragment(host)
        setCallBack(object : FileImageViewCallback {
            override fun onShowLoading() {}
            override fun onResult(ls: MutableList<String>) = onResult(ls)
        })
    }

    @Test
    fun uploadViewsSendThePickAndHandBackItsAddress() {
        grant()
        login()
        val image = media("proof.png", "Camera", 1, "image/png")
        val video = media("bug.mp4", "Movies", 2, "video/mp4")
        var imageUrls: List<String>? = null
        val imageView = imageView { imageUrls = it }
        val urls = pickAndUpload(imageView) { imageUrls }
        // The returned address points at the stub server's file store, and fetching it gives back
        // the picked file's exact bytes.
        assertTrue(urls.single().startsWith(server.url() + "/kkfiles/"))
        assertEquals(image.readText(), URL(urls[0]).readText())

        var videoUrls: List<String>? = null
        val videoView = FileVideoView(activity).apply {
            setAttachFragment(host)
            setCallBack(object : FileVideoViewCallBack {
                override fun onShowLoading() {}
                override fun onResult(ls: MutableList<String>) { videoUrls = ls }
            })
        }
        assertEquals(video.readText(), URL(pickAndUpload(videoView) { videoUrls }.single()).readText())
    }

    @Test
    fun uploadRefusedForLoggedOutUserGivesNoAddress() {
        grant()
        media("proof.png", "Camera", 1, "image/png")
        var urls: List<String>? = null
        val view = imageView { urls = it }
        assertTrue(pickAndUpload(view) { urls }.isEmpty())
        assertEquals("Upload failed, please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedMediaPermissionClosesThePickerWithMessage() {
        // The check only means something if the manifest actually declares both media permissions.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(declared.toList().containsAll(listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)))
        media("a.jpg", "Camera", 1, "image/jpeg")
        SingleImageAlbum(false).execute(host)
        settle()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in request.requestedPermissions)
        // Denies every permission the picker asked for by passing it straight back to the
        // activity's result callback, as the system would.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        settle()
        assertEquals("Permission to read photos and videos was not granted", ShadowToast.getTextOfLatestToast())
        assertNull(panel())
    }
}
