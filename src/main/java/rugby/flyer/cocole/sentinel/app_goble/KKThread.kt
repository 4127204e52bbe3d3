/*
 * Each top-level function posts to one endpoint with doPost and, on success, stores the parsed
 * result in UnitySp, Unity.configurator or a helper; failed requests mostly leave state unchanged.
 * onRefreshToken drives the login flow: success saves the user, marks the refresh done in Hole and
 * calls KKThreadProxy.onConfig, which runs wuYiConfig, historyCrash and msgReadCount.
 */
package rugby.flyer.cocole.sentinel.app_goble

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.settling.BidHelper
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.MenuButtonReadSatuWrapper
import rugby.flyer.cocole.lief.models.PlayConsBean
import rugby.flyer.cocole.lief.models.UnityPlayApi
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.callback.CallbackManager
import rugby.flyer.cocole.lief.utils.onCacheImg
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil
import rugby.flyer.cocole.utils.doPost

/**
 * On success, saves the user, loads config and shows any tips. On failure, the flag is set back so
 * the next refreshToken retries.
 */
internal fun onRefreshToken() {
    doPost("/kkidentifier").forRequest(
        parse = ModelParse(
            AuthUser::class.java
        )
    ) { resultCall ->
        if (resultCall.isSuccess) {
            onLogInUser(resultCall.model)
            // Set before onConfig, because onConfig calls msgReadCount only when this flag is
            // true.
            Hole.ins.isRefreshToken = true
            KKThreadProxy.onConfig()
            val user = Unity.userEvent().loginUserInfo()
            if (null != user) {
                if (null != user.getTips() && user.getTips().length > 0) {
                    val currentActivity = ActivityUtils.getTopActivity()
                    if (currentActivity != null) {
                        ToastView.toastUserInfo(currentActivity, user.getTips())
                    }
                }
            }
        } else {
            // Any failure re-arms the refresh; a 400 error then disarms it and clears the user, so
            // refreshToken stops retrying a rejected token.
            Hole.ins.toRefreshToken = true
            val e = resultCall.e
            if (null != e && e.code == UnitySp.REQUEST_HTTP_RESULT_CODE_400) {
                Hole.ins.toRefreshToken = false
                Unity.userEvent().userClear(null, false)
            }
        }
    }
}

fun historyCrash() {
    val crashInfo: String? = KKUtil.getCrashInfo()
    // A null crashInfo throws here. An empty one means there is no crash report to send.
    if (crashInfo!!.isEmpty()) return

    // Only a successful upload clears the stored report; a failed one keeps it for the next call.
    doPost(
        "/kkerrors",
        listOf("error" to crashInfo)

    ).forRequestString { res ->
        if (res.isSuccess) KKUtil.saveCrash("")
    }

}

/**
 * Fetches the menu read state for the logged-in user.
 */
fun msgReadCount() {
    if (Unity.userEvent().isLogOut) return
    doPost("/kkmenuRe").forRequest(
        parse = ModelParse(
            MenuButtonReadSatuWrapper::class.java
        )
    ) { res ->
        if (res.isSuccess) onSaveReadSatu(res.model)
    }
}

/**
 * Loads the game configuration; only a successful, non-null model reaches onSaveImg.
 */
fun wuYiConfig() {
    doPost("/kkdeploy").forRequest(
        parse = ModelParse(
            PlayConsBean::class.java
        )
    ) { res ->
        if (res.isSuccess) {
            val model: PlayConsBean? = res.model
            if (model != null)
                onSaveImg(model)
        }
    }
}

private fun onSaveImg(gameBag: PlayConsBean) {
    BidHelper.getInstance().onPayIngVersion(gameBag.getGooglePayNews())
    Unity.configurator.withGameBackground(gameBag)
    WindowBabysitters.getInstance().setNotice(gameBag.getNotice())
    // Pay version, background config and notice are applied first; images are cached only with a
    // non-empty game background. A null background gives null from ?.length, which is not 0, so
    // the second test catches it.
    if (gameBag.getGameBackground()?.length == 0 || gameBag.getGameBackground() == null) return
    onCacheImg(gameBag.getGameBackground() ?: "")
    onCacheImg(gameBag.getSdkBackGround() ?: "")
    // The BgView callback is told after both cache calls are issued.
    CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
}

/**
 * 存储
 */
private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper?) {
    Unity.configurator.withGameMsgRead(response)
}


/**
 * A failed request stores nothing, so getGameApi's null check lets a later call retry.
 */
internal fun gameApi(context: Context) {
    doPost("/kkconfiguration").forRequest(
        parse = ModelParse(
            UnityPlayApi::class.java
        )
    ) { res ->
        if (res.isSuccess) {
            Unity.configurator.withGameApiUrl(res.model)
            CallbackManager.getInstance().getCallback(KKThreadProxy.GAME_API)?.executeCallback(true)
        }
    }
}

private fun onLogInUser(response: AuthUser?) {
    UnitySp.saveLogInUser(response)
    response?.setMLogInType("Account")
    // Registered users report their user id (empty when null) and a sign-in event; others,
    // including a null response, report a login event.
    if (null != response && response.isRegister()) {
        AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
        AnalyticsEventUtil.getInstance().gameSigIn()
    } else {
        AnalyticsEventUtil.getInstance().inLogin()
    }
}
