/*
 * Static entry points that pick which KKThread request to run. refreshToken is the gate: when
 * logged out, it marks the refresh done and runs onConfig. When logged in with toRefreshToken set,
 * it starts onRefreshToken and clears the flag; otherwise onConfig runs. onConfig always loads
 * config and uploads crashes, then reads menu state only when logged in and refreshed.
 */
package rugby.flyer.cocole.sentinel.app_goble

import android.content.Context
import kotlin.jvm.JvmStatic
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.unity.Unity

 class KKThreadProxy {

    companion object {

        const val GAME_API = "GameApi"


        @JvmStatic
        fun getGameApi(context: Context) {
            if (!Unity.configurator.isReady) return
            if (Unity.configurator.gameApiUrl != null) return
            gameApi(Unity.context)
        }

        @JvmStatic
        fun onConfig() {
            wuYiConfig()
            historyCrash()
            if (UnitySp.isLoginOut())
                return
            if (Hole.ins.isRefreshToken)
                msgReadCount()
        }

        @JvmStatic
        fun refreshToken() {
            if (UnitySp.isLoginOut()) {
                Hole.ins.toRefreshToken = false
                Hole.ins.isRefreshToken = true
                onConfig()
            } else {
                if (Hole.ins.toRefreshToken) {
                    onRefreshToken()
                    Hole.ins.toRefreshToken = false
                } else {
                    onConfig()
                }
            }
        }
    }



}
