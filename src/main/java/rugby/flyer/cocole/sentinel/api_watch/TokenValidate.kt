/*
 * Treats a result whose code equals REQUEST_HTTP_RESULT_CODE_400 as handled and returns true; any
 * other code returns false. On that code, unless the user is already logged out, it sends a local
 * token-out broadcast, clears the user through the top activity, then toasts the server message.
 */
package rugby.flyer.cocole.sentinel.api_watch

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import rugby.flyer.cocole.invoke.blessing.receiver.RiteReceiver
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.FuelResultWrapper
import rugby.flyer.cocole.lief.unity_sward.UserTokenValidate
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.unity.Unity

class TokenValidate : UserTokenValidate {
    override fun onTokenValidate(mWrapper: FuelResultWrapper): Boolean {
        if (mWrapper.code == UnitySp.REQUEST_HTTP_RESULT_CODE_400) {
            notifyUi(mWrapper)
            return true
        }
        return false
    }

    private fun notifyUi(mWrapper: FuelResultWrapper) {
        // Logged-out users get no broadcast, clear or toast, though onTokenValidate still returns
        // true.
        if (Unity.userEvent().isLogOut) return
        val lm: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(Unity.context)
        val intent = Intent(Unity.context, RiteReceiver::class.java)
        intent.action = RiteReceiver.USER_INFO_OUT_TOKEN
        intent.putExtra(RiteReceiver.GIFT_BAG_V2_RESULT, true)
        lm.sendBroadcast(intent)
        Unity.userEvent().userClear(
            ActivityUtils.getTopActivity()
        )
        ToastView.toastInfo(Unity.context, mWrapper.message)
    }
}
