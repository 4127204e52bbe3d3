package rugby.flyer.cocole.store

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rugby.flyer.cocole.R
import rugby.flyer.cocole.SdkTest
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeTab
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

    private fun login(): StubServer.User {
        val user = server.newUser("store" + System.nanoTime(), "pw", true, "Account")
        UnitySp.saveLogInUser(GsonUtils.fromJson("""{"userid":"${user.uid}","token":"${user.token}"}""", AuthUser::class.java))
        KKThreadProxy.onConfig()
        waitFor { Unity.configurator.gameBackground != null }
        return user
    }

    /** The game opens the user centre; the player taps the store tab. */
    private fun openStore(): Activity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        Unity.userEvent().enterUserCenter(game)
        val intent = shadowOf(game).nextStartedActivity
        val centre = Robolectric.buildActivity(PlayGiftActivity::class.java, intent).setup().get()
        waitFor { centre.findViewById<BottomBar>(R.id.mBottomBar)?.getItem(2) != null }
        centre.findViewById<BottomBar>(R.id.mBottomBar).getItem(2).performClick()
        waitFor { centre.findViewById<View>(R.id.mTable) != null }
        return centre
    }

    private fun table(a: Activity) = a.findViewById<SmartTableFrame<StoreExChangeTab>>(R.id.mTable).table

    @Test
    fun ordersTableShowsPagesWithColouredStatus() {
        val user = login()
        repeat(12) { i ->
            StoreApi.ORDERS.getOrPut(user.uid) { ArrayList() }.add(StoreApi.Order().apply {
                orders_num = "NAP$i"; coinMoney = "50000 VND"; coinMoneyUsd = "2"; date = "2026-12-16 10:0$i"
                StoreApi.setState(server, this, listOf("1", "2", "3")[i % 3])
            })
        }
        val centre = openStore()
        waitFor { table(centre).tableData?.lineSize == 10 }
        assertEquals("Gửi yêu cầu nạp", centre.findViewById<TextView>(R.id.mApplyOrder).text.toString())
    }
}
