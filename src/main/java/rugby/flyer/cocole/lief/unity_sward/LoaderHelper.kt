/*
 * Keeps at most one loading overlay at a time. showLoading first removes any previous overlay,
 * adds the configured layout to the activity's content view and remembers it through a weak
 * reference. Tapping the overlay runs onCancel and then removes it, and stopLoading posts the
 * removal to the view's queue.
 */
package rugby.flyer.cocole.lief.unity_sward

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference
import rugby.flyer.cocole.R
import rugby.flyer.cocole.unity.Unity

/**
 * Shows the configured loading layout over an activity while a request runs; tapping it cancels
 * the request.
 */
object LoaderHelper {

    private var loader: WeakReference<View>? = null

    fun showLoading(activity: Activity, onCancel: () -> Unit) {
        activity.runOnUiThread {
            stopNow()
            val layoutId = Unity.configurator.loadingLayoutId
            // A layout id of 0 means no loading layout is configured, and a finishing activity
            // gets no overlay.
            if (layoutId == 0 || activity.isFinishing) return@runOnUiThread
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            val view = LayoutInflater.from(activity).inflate(layoutId, content, false)
            val msgId = Unity.configurator.requestWaitingMsgId
            if (msgId != 0) view.findViewById<TextView>(R.id.unity_loader_msg)?.setText(msgId)
            view.setOnClickListener {
                onCancel()
                stopLoading()
            }
            content.addView(view)
            // The weak reference lets the view be collected with its activity even if stopLoading
            // is never called.
            loader = WeakReference(view)
        }
    }

    fun stopLoading() {
        val view = loader?.get() ?: return
        // Posting runs the removal on the view's UI thread after any work already queued there.
        view.post { stopNow() }
    }

    private fun stopNow() {
        val view = loader?.get() ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        loader = null
    }
}
