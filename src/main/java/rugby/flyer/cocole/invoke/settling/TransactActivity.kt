/*
 * Hosts the payment sheet: entry puts the SettlingModel into an Intent extra, and onCreate reads
 * it back, builds a BidViewPanel inside the NeoPossess container and adds it. Tapping the outer
 * zone or a call to removeAllFromParent finishes the activity, back is swallowed while the top
 * content view has an mPreView, and onDestroy signals Unity that paying has ended.
 */
package rugby.flyer.cocole.invoke.settling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.settling.view_panel.BidViewPanel
import rugby.flyer.cocole.lief.models.settling.SettlingModel
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.unity.Unity

class TransactActivity : UnityActivity(), NeoPossessHooker {

    companion object {
        @JvmStatic
        @JvmName("entry")
        fun entry(mActivity: Activity, mParam: SettlingModel) {
            val intent = Intent(mActivity, TransactActivity::class.java)
            // The model travels as a Serializable extra, which onCreate casts back to
            // SettlingModel.
            intent.putExtra("mParam", mParam)
            mActivity.startActivity(intent)
        }
    }

    private var mRootContainer: NeoPossess? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unity_pay_activity_frame)
        // Started without this extra the cast throws, so the activity has to be opened through
        // entry.
        val param = (intent.getSerializableExtra("mParam") as SettlingModel)
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            val mPayingView = BidViewPanel(this@TransactActivity, it)
            mPayingView.setParam(param)
            mPayingView.addToParent(this@TransactActivity)
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener { finish() }
    }

    override fun onBackPressedSupport() {
        // Back is ignored while the top content view still has an mPreView.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) return
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every finish path, including tap-outside and system back.
        Unity.onPaying().payingEnd()
    }

}
