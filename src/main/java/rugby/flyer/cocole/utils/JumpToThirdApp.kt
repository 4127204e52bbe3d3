/*
 * Opens WeChat or LINE through the context held by Unity, or shows a translated toast when the app
 * is not installed. Each jump method first asks AppUtils whether the package is installed, then
 * builds an intent with FLAG_ACTIVITY_NEW_TASK, because it starts the activity from a non-Activity
 * context. Only onJumpToWechat stores the id it is given, in the shared mWechatId field, and it
 * does so only after startActivity returns.
 */
package rugby.flyer.cocole.utils

import android.content.ComponentName
import android.content.Intent

import com.blankj.utilcode.util.AppUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.unity.Unity

/**
 * @描述 跳转其他第三方应用
 */
object JumpToThirdApp {

    /**
     * The package name is read from resources once, when the object is first touched, so Unity's
     * context must be ready by then.
     */
    private val weiChatPackage = Unity.getContext().getString(R.string.unity_service_wechat_package)
    var mWechatId: String = ""

    /**
     * 打开微信 并记录微信号
     */
    fun onJumpToWechat(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Names the launcher activity inside the WeChat package by class, instead of asking
            // the package manager for a launch intent.
            intent.component = ComponentName(weiChatPackage, "$weiChatPackage.ui.LauncherUI")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            Unity.getContext().startActivity(intent)
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(Unity.getContext(),
                Unity.getContext().getString(R.string.unity_no_wei_chat_app).tr()
            )
        }
    }

    /**
     * 点击微信 添加好友
     */
    fun onJumpToWechatAdd(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            var intent =
                Unity.getContext().packageManager?.getLaunchIntentForPackage(weiChatPackage)
            // Assigning flags replaces any flags the launch intent already carried.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Unity.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(Unity.getContext(),
                Unity.getContext().getString(R.string.unity_no_wei_chat_app).tr()
            )
        }
    }

    /**
     * 跳转LINE 添加好友
     */
    fun onJumpToLineAdd(mLineId: String) {
        if (AppUtils.isAppInstalled("jp.naver.line.android")) {
            val intent =
                Unity.getContext().packageManager?.getLaunchIntentForPackage("jp.naver.line.android")
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Unity.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_no_line_app).tr())
        }
    }

}
