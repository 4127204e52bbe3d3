/*
 * Hosts the gift-bag pages: it reads the "mPageIndex" extra, loads a RiteFrameFragment for that
 * page and listens for local broadcasts through a RiteReceiver with itself as listener. An
 * out-token broadcast whose result extra is true sends the user to EnterActivity.outTokenEntry and
 * finishes this activity. The receiver is registered in onCreate and unregistered in onDestroy.
 * The companion methods start the activity on page 1 (no extra), 4 or 2, or for a result.
 */
package rugby.flyer.cocole.invoke.blessing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.EnterActivity
import rugby.flyer.cocole.invoke.blessing.receiver.RiteListenerReceiver
import rugby.flyer.cocole.invoke.blessing.receiver.RiteReceiver
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteFrameFragment
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.unity.Unity

class PlayGiftActivity : UnityActivity(), RiteListenerReceiver {
    private var mRiteReceiver: RiteReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unity_main_gift_bag_v2_activity)
        // Defaults to page 1 when the extra is absent, as with entry and entryForResult.
        val pageId = intent.getIntExtra("mPageIndex", 1)
        this.loadRootFragment(R.id.mRootGiftContainer, RiteFrameFragment.newInstance(pageId))
        this.onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // Drops any earlier receiver first so two never stay registered at once.
        if (null != mRiteReceiver) onUnRegisterBroadcast()
        mRiteReceiver = RiteReceiver()
        mRiteReceiver?.setListenerReceiver(this)
        // Registration and unregistration both use Unity.getContext(), so they reach the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(Unity.getContext())
            .registerReceiver(mRiteReceiver!!, RiteReceiver.getIntentFilter())
    }

    private fun onUnRegisterBroadcast() {
        if (null == mRiteReceiver) return
        // The listener is detached before the receiver is unregistered and released.
        mRiteReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(Unity.getContext()).unregisterReceiver(mRiteReceiver!!)
        mRiteReceiver = null
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            RiteReceiver.USER_INFO_OUT_TOKEN -> {
                // The extra defaults to false, so a broadcast without it leaves the activity open.
                val isActive = intent.getBooleanExtra(RiteReceiver.GIFT_BAG_V2_RESULT, false)
                if (isActive) {
                    EnterActivity.outTokenEntry(this)
                    this.finish()
                }
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.onUnRegisterBroadcast()
    }

    companion object {
        @JvmStatic
        fun entry(mContext: Context) {
            val intent = Intent(mContext, PlayGiftActivity::class.java)
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            // The page ids are handed unchanged to RiteFrameFragment.newInstance via "mPageIndex".
            entryPage(mContext, 4)
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        private fun entryPage(mContext: Context, pageId: Int) {
            val intent = Intent(mContext, PlayGiftActivity::class.java)
            intent.putExtra("mPageIndex", pageId)
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, PlayGiftActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
