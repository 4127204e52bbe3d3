/*
 * Acts as the one entry point for account actions: logging in and out, opening the user and
 * service centers, and reading the stored login state. onLogin either answers at once from stored
 * data or keeps the listener and opens the login screen. The login flow then calls
 * onLogInCallBack, which hands the JSON to that kept listener until endLogin drops it. userClear
 * signs out of the matching third-party SDK, wipes stored login and role data, and may notify the
 * exit listener. The login state itself lives in UnitySp, not in this object.
 */
package rugby.flyer.cocole.invoke.account.motive

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity
import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.third_login.FaceBookSdkManager
import rugby.flyer.cocole.third_login.GoogleSdkManager
import rugby.flyer.cocole.third_login.LineSdkManager
import rugby.flyer.cocole.third_login.SevenPlayTwitterManager
import rugby.flyer.cocole.third_login.tiktok.TiktokManager
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.HttpImpl

class AccountProxy private constructor() {
    /**
     * Android上次点击屏蔽时间
     */
    private var lastTime: Long = 0
    /**
     * Set by onLogin and cleared by endLogin; onLogInCallBack reads it through userLoginCallback.
     */
    private var mAccountListener: AccountListener? = null
    private var mAccountExitListener: AccountExitListener? = null

    /**
     * 获取回调接口
     */
    private val userLoginCallback: AccountListener?
        get() = mAccountListener

    /**
     * 点击登录
     *
     * @param mAccountListener 登录成功回调
     */
    fun onLogin(mActivity: Activity, mAccountListener: AccountListener?) {
        // When already logged in, this replies at once with the stored user JSON and skips the
        // login screen, and the listener is not kept.
        if (!isLogOut) {
            mAccountListener?.onLoginSuccess(loginUserInfoStr)
            return
        }
        // This is stored before the debounce check, so a second tap within 3 s still replaces the
        // listener that will get the result, even though no new screen opens.
        this.mAccountListener = mAccountListener
        HttpImpl.getInstance().isEmulator()
        val currentTime = System.currentTimeMillis()
        // 频繁点击去重
        if (Math.abs(lastTime - currentTime) < 3000) {
            return
        }
        lastTime = currentTime
        EnterActivity.entry(mActivity)
    }

    /**
     * 结束回调的接口
     */
    fun endLogin() {
        mAccountListener = null
    }

    /**
     * 退出登录(无UI)
     */
    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }
    /**
     * 进入用户中心
     * @param mActivity
     */
    fun enterUserCenter(mActivity: Activity){
        // A logged-out user goes to login with a null listener, so onLogInCallBack forwards the
        // result to no one.
        if (isLogOut){
            onLogin(mActivity,null)
        }else {
            PlayGiftActivity.entryUserCenter(mActivity)
        }
    }

    /**
     * 进入服务中心
     * @param mActivity
     */
    fun enterServiceCenter(mActivity: Activity){
        PlayGiftActivity.entryService(mActivity)
    }

    /**
     * Signs out of the third-party SDK matching the stored login type, then clears stored login
     * and role data. withCallback decides whether the exit listener fires; onExitLogin passes false.
     */
    fun userClear(mActivity: Activity?, withCallback: Boolean = true) {
        WindowBabysitters.getInstance().onDestroy(mActivity)
        val user = Unity.userEvent().loginUserInfo()
        // A null user or an unmatched type skips the SDK sign-out but still clears storage below.
        // The match is case-sensitive, so only exactly "TikTok" reaches the TikTok branch, and the
        // Google branch falls back to the app context when no activity is given.
        when (user?.mLogInType) {
            "facebook" -> // 调用FaceBook登出
                deleteFacebook()

            "google" -> // 调用Google登出
                deleteGoogle(if (mActivity == null) Unity.getContext() else mActivity)

            "line" -> // 调用Line登出
                deleteLINE()

            "twitter" -> // 调用Twitter登出
                deleteTwitter()

            "TikTok" -> // 调用Tiktok登出
                deleteTiktok()
        }
        UnitySp.exitLogin()
        // 删除数据
        RoolfWrongdoer.getInstance().restRoleInfo()
        if (withCallback) {
            userLoginExit?.onLoginExit()
        }
    }

    /**
     * 删除Tiktok登录信息
     */
    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    /**
     * 删除FaceBook登录信息
     */
    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    /**
     * 删除Google登录信息
     */
    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    /**
     * 删除LINE登录信息
     */
    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    /**
     * 删除Twitter登录信息
     */
    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    val isLogOut: Boolean
        /**
         * 判断是否登出
         *
         * @return 返回true代表登出状态, 此时调用登录接口.返回false代表登录状态
         */
        get() = UnitySp.isLoginOut()

    /**
     * 获取用户登录信息
     *
     * @return 返回用户登录信息
     */
    val loginUserInfoStr: String
        get() {
            // While logged out this returns an empty string instead of serialising the stored
            // user.
            if (isLogOut) {
                return ""
            }
            return GsonUtils.toJson(UnitySp.getLogInUser())
        }

    /**
     * 获取当前登录的UUID
     *
     * @return 返回UUID
     */
    val uuid: String
        get() = UnitySp.getUuid()

    /**
     * 获取用户登录信息
     *
     * @return 返回用户登录信息
     */
    fun loginUserInfo(): AuthUser? {
            return UnitySp.getLogInUser()
        }

    /**
     * 登出监听
     * @return AccountExitListener 登出接口
     */
    var userLoginExit: AccountExitListener?
        get() = mAccountExitListener
        set(userLoginExit) {
            mAccountExitListener = userLoginExit
        }

    /**
     * This takes the login result JSON. Any non-empty string marks the token refresh as done, and
     * an empty string is still forwarded when a listener is set. mHintUserInfo is set only when a
     * listener exists.
     */
    fun onLogInCallBack(userInfoStr: String) {
        if (userInfoStr.length > 0) {
            Unity.getConfigurator().withReFreshTokenOver(true)
        }
        if (userLoginCallback != null) {
            WindowBabysitters.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginSuccess(userInfoStr)
        }
    }
    companion object {
        private var mInstance: AccountProxy? = null
        fun getInstance(): AccountProxy {
            if (mInstance != null) {
                return mInstance!!
            }
            mInstance = AccountProxy()
            return mInstance!!
        }
    }
}
