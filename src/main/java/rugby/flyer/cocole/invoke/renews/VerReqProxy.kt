package rugby.flyer.cocole.invoke.renews

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * Version check, returned by Unity.updateEvent(). showDialog() runs on every activity resume: the
 * first call (once the configurator is ready) asks the server for the newest version of the game
 * package; when the installed version code is lower, a dialog offers the download. A forced
 * update cannot be dismissed and comes back on every resume; an optional one is shown once per
 * process.
 */
class VerReqProxy private constructor() {

    companion object {
        @get:JvmName("instanceRef")
        val instance: VerReqProxy by lazy { VerReqProxy() }

        @JvmStatic
        fun getInstance(): VerReqProxy = instance
    }

    private var mInfo: VerReqBean? = null
    private var isRequested = false
    private var isShown = false
    private var mDialog: AlertDialog? = null

    fun showDialog() {
        if (!Unity.getConfigurator().isReady()) return
        val info = mInfo
        if (info == null) {
            request()
            return
        }
        if (info.version <= AppUtils.getAppVersionCode()) return
        if (isShown && !info.isForce()) return
        val activity = ActivityUtils.getTopActivity() ?: return
        if (activity.isFinishing) return
        val old = mDialog
        if (old != null && old.isShowing) {
            if (old.ownerActivity == activity) return
            old.dismiss()
        }
        mDialog = build(activity, info).apply { show() }
        isShown = true
    }

    private fun request() {
        if (isRequested) return
        isRequested = true
        doPost("/kkversion").forRequest(parse = ModelParse(VerReqBean::class.java)) { result ->
            if (result.isSuccess) {
                mInfo = result.model as VerReqBean?
                if (mInfo != null) showDialog()
            }
        }
    }

    private fun build(activity: Activity, info: VerReqBean): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.unity_ver_update_title)
            .setMessage(info.content ?: activity.getString(R.string.unity_ver_update_msg))
            .setCancelable(!info.isForce())
            .setPositiveButton(R.string.unity_ver_update_now) { _, _ -> openUrl(activity, info.url) }
        if (!info.isForce()) builder.setNegativeButton(R.string.unity_ver_update_later, null)
        return builder.create().apply { setOwnerActivity(activity) }
    }

    private fun openUrl(activity: Activity, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: ""))
        if (url.isNullOrEmpty() || intent.resolveActivity(activity.packageManager) == null) {
            ToastView.toastInfo(activity, activity.getString(R.string.unity_str_url_error_and_retry_hint))
            return
        }
        activity.startActivity(intent)
    }
}
