/*
 * Robolectric tests run the SDK's floating icon, login tips, notice, role reporting, update prompt
 * and crash upload on a sample game activity served by the stub server. game() builds the
 * activity, waits for the deploy settings and idles the main looper past the icon's retry. touch()
 * dispatches down, optional move and up events, then idles so the icon can settle.
 * requestVersion() resets VerReqProxy's private fields through reflection, so each call makes a
 * fresh version request.
 */
package rugby.flyer.cocole.flyer

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.blankj.utilcode.util.GsonUtils
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.example.ExampleGameActivity
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.renews.VerReqProxy
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.crash.KKCrashUtils
import server.FlyerApi
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class FlyerTest : SdkTest() {

    private fun logIn(): StubServer.User {
        // nextId keeps user names unique across tests that share the stub server.
        val u = server.newUser("flyer" + server.nextId(), "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson(u.toJson().toString(), AuthUser::class.java))
        return u
    }

    /** The game's activity once the deploy settings are in and the icon's 555 ms retry has run. */
    private fun game(): ActivityController<ExampleGameActivity> {
        // An icon left on an earlier test's game, whose activity never paused, goes first.
        WindowBabysitters.getInstance().onDestroy(null)
        val c = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        // The deploy settings have arrived once gameBackground is set.
        waitFor { Unity.configurator.gameBackground != null }
        // 600 ms covers the icon's 555 ms retry.
        idle(600)
        return c
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun icon(a: Activity) =
        a.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<IconWindowFlyer>().firstOrNull()

    private fun touch(v: View, dx: Float) {
        // The centre in parent coordinates includes translation, since a drag or snap may move the
        // icon by translation.
        val x = v.left + v.translationX + v.width / 2f
        val y = v.top + v.translationY + v.height / 2f
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // A dx of 0 sends no move, so the gesture is a plain tap.
        if (dx != 0f) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0))
        // Idles 300 ms so the icon can finish settling before positions are read.
        idle(300)
    }

    /**
     * Drawables loaded from the same resource share a constantState, so equal states show that the
     * same resource is displayed.
     */
    private fun shows(icon: View, drawable: Int) = assertEquals(
        icon.context.getDrawable(drawable)!!.constantState,
        icon.findViewById<ImageView>(R.id.img_f_iv).drawable.constantState
    )

    @Test
    fun iconShowsOnTheGameSnapsToTheNearestSideAndHidesOnPause() {
        logIn()
        val c = game()
        val icon = icon(c.get())!!
        val parent = icon.parent as View
        assertEquals(View.VISIBLE, icon.readIcon().visibility)
        // Dragging left by the parent's full width snaps the icon to x = 0.
        touch(icon, -parent.width.toFloat())
        assertEquals(0f, icon.left + icon.translationX)
        shows(icon, R.drawable.btn_float_s_left_hg_v)
        touch(icon, parent.width.toFloat())
        // At the right edge x = parent width minus icon width; for example, 1080 − 150 = 930.
        assertEquals((parent.width - icon.width).toFloat(), icon.left + icon.translationX)
        shows(icon, R.drawable.btn_float_s_right_nor_vip_v)
        WindowBabysitters.getInstance().setFloat(2, 0)
        shows(icon, R.drawable.btn_float_s_right_nor_gift_vip_v)
        // Pausing detaches the icon, and resuming attaches it again.
        c.pause()
        assertNull(icon(c.get()))
        c.resume()
        assertNotNull(icon(c.get()))
    }

    @Test
    fun tapOpensLoginWhenLoggedOutAndTheUserCentreWhenLoggedIn() {
        val c = game()
        val game = c.get()
        assertNull(icon(game))
        // While logged out, a float click starts EnterActivity.
        Unity.floatClick(game, "")
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        logIn()
        // After login the icon needs the retry delay again before it is attached.
        idle(600)
        val icon = icon(game)!!
        touch(icon, 0f)
        assertEquals(View.GONE, icon.readIcon().visibility)
        assertEquals(PlayGiftActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        Unity.floatClick(game, "")
        // Once logged in, floatClick opens PlayGiftActivity at page index 4.
        assertEquals(4, shadowOf(game).nextStartedActivity.getIntExtra("mPageIndex", 0))
    }

    @Test
    fun loginTipsAreToastedAndTheNoticeShowsUntilClosed() {
        val c = game()
        val user = server.newUser("tips" + server.nextId(), "pw", true, "Account")
        // login() starts EnterActivity, which is built here from that very intent.
        c.get().login()
        val enter = Robolectric.buildActivity(EnterActivity::class.java, shadowOf(c.get()).nextStartedActivity).setup().get()
        enter.findViewById<EditText>(R.id.ext_account).setText(user.user)
        enter.findViewById<EditText>(R.id.ext_pass).setText("pw")
        enter.findViewById<CompoundButton>(R.id.checkbox).isChecked = true
        enter.findViewById<View>(R.id.btn_login).performClick()
        waitFor { !UnitySp.isLoginOut() }
        // The tips toast and the notice window are asserted after a pause and resume.
        c.pause().resume()
        assertEquals(user.tips, (ShadowToast.getLatestToast().view as TextView).text.toString())
        val notice = c.get().findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<NoticeWindowFlyer>().single()
        assertEquals("Bảo trì máy chủ lúc 02:00 ngày mai.", notice.findViewById<TextView>(R.id.m_notice_tv).text.toString())
        notice.findViewById<View>(R.id.m_notice_btn).performClick()
        // The close button detaches the notice from its parent.
        assertNull(notice.parent)
    }

    @Test
    fun gameRoleGoesWithEveryRequestUntilLogout() {
        val c = game()
        Unity.onGameRole().setRoleInfo("s1", "Máy chủ 1", "r9", "Rồng", 12)
        // FlyerApi.lastRole records the role fields that came with the request; the level arrives
        // as the string "12".
        requestVersion()
        assertEquals(
            mapOf("server" to "s1", "servername" to "Máy chủ 1", "role_id" to "r9", "rolename" to "Rồng", "level" to "12"),
            FlyerApi.lastRole
        )
        logIn()
        // userClear drops the role, so the next request carries no role fields.
        Unity.userEvent().userClear(c.get())
        requestVersion()
        assertTrue(FlyerApi.lastRole.isEmpty())
    }

    /** Forgets the version answer (the proxy asks once per process) and shows the prompt again. */
    private fun requestVersion() {
        // mInfo is set to null and isRequested and isShown to false, which undoes the
        // once-per-process guard.
        for (f in listOf("mInfo", "isRequested", "isShown")) {
            VerReqProxy::class.java.getDeclaredField(f).apply { isAccessible = true }
                .set(VerReqProxy.instance, if (f == "mInfo") null else false)
        }
        Unity.updateEvent().showDialog()
        val info = VerReqProxy::class.java.getDeclaredField("mInfo").apply { isAccessible = true }
        // The wait ends when the server's answer has been stored in mInfo.
        waitFor { info.get(VerReqProxy.instance) != null }
    }

    @Test
    fun updatePromptShowsOnlyForANewerVersion() {
        game()
        requestVersion()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Đã có phiên bản 1.1 với nhiều sự kiện mới.", shadowOf(dialog).message.toString())
        dialog.dismiss()
        val version = server.data.getAsJsonObject("flyer").getAsJsonObject("version")
        // Version 0 is not newer, so no prompt appears; finally restores 2 for later tests.
        version.addProperty("version", 0)
        try {
            requestVersion()
        } finally {
            version.addProperty("version", 2)
        }
        // With no new prompt, the latest dialog is still the dismissed one.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing)
    }

    @Test
    fun crashIsSavedAndSentAtTheNextStart() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is KKCrashUtils)
        // handleException is called directly, so the test thread is not killed by a real uncaught
        // throw.
        KKCrashUtils::class.java.getDeclaredMethod("handleException", Throwable::class.java)
            .apply { isAccessible = true }.invoke(KKCrashUtils.getInstance(), IllegalStateException("boom"))
        waitFor { KKUtil.getCrashInfo().contains("boom") }
        // The refresh sends the saved crash report, after which the stored crash info is cleared
        // and the stub lists it among its errors.
        KKThreadProxy.refreshToken()
        waitFor { KKUtil.getCrashInfo().isEmpty() }
        assertTrue(server.errors.last().contains("IllegalStateException: boom"))
    }
}
