/*
 * Hosts the login flow in a stacked-panel container and records why it was opened. The companion
 * starters put a type extra, which onCreate reads into mType. mType then chooses the first panel
 * and answers the AuthEventProxy queries isAuthLogin, isSwitchAccount, isOutTokenEntry and
 * getEvent. onCreate also fetches the game API config when it is missing. Back presses pop panels
 * before leaving, and onDestroy ends the login event however the activity closes.
 */
package rugby.flyer.cocole.invoke.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.ActivityUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.account.user_account_switch.TokenAuthViewPanel
import rugby.flyer.cocole.invoke.account.view_panel.AuthViewPanel
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity.UnityActivity
import rugby.flyer.cocole.lief.utils.callback.CallbackManager
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.lief.views.possess.NeoPossessPiece
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy
import rugby.flyer.cocole.unity.Unity

class EnterActivity : UnityActivity(), NeoPossessHooker, AuthEventProxy {

    companion object {
        const val TAG = "EnterActivity"
        const val auth_login = "auth_login"
        const val out_token = "out_token"
        const val switch_account = "switch_account"

        /**
         * Starts without a type extra, so mType becomes "" and all three type checks return false;
         * a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, EnterActivity::class.java)
                ActivityUtils.startActivity(context, intent)
            } else {
                val intent = Intent(context, EnterActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * 认证入口
         */
        fun authEntry(context: Context) {
            // Unlike entry, these starters add no NEW_TASK flag, so they expect an Activity
            // context.
            val intent = Intent(context, EnterActivity::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        fun outTokenEntry(context: Context) {
            val intent = Intent(context, EnterActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        fun switchAccount(context: Context) {
            val intent = Intent(context, EnterActivity::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }
    }

    private var mRootContainer: NeoPossess? = null
    private var mType = ""
    private var mLoading:LoadingLayout?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unity_login_frame)
        // A missing extra falls back to "", which matches none of the three type constants.
        mType = intent.getStringExtra("type") ?: ""
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        loadGameApi()
        // Each "GameApi" callback retries the fetch; loadGameApi does nothing once the URL is set.
        CallbackManager.getInstance().addCallback("GameApi") {
            loadGameApi()
        }

        // Saved accounts lead to the token panel, e.g. two stored accounts with type
        // switch_account; an auth_login launch or an empty account list shows the full auth panel
        // instead.
        if (UnitySp.getAccountList().isNotEmpty() && mType != auth_login) {
            mRootContainer?.addViewHolder(this, TokenAuthViewPanel(this, mRootContainer!!))
        } else {
            mRootContainer?.addViewHolder(this, AuthViewPanel(this, mRootContainer!!))
            // Only with the auth panel does tapping the outer zone close the activity.
            findViewById<View>(R.id.mZone).setOnClickListener { finish() }
        }

    }

    private fun loadGameApi() {
        // Fetching only while the URL is null turns repeated calls from onCreate and the callback
        // into no-ops once the config has loaded.
        if (Unity.getConfigurator().getGameApiUrl() == null) KKThreadProxy.getGameApi(this)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter animation finishes.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.unity_black_06)
    }

    override fun addToParent(piece: NeoPossessPiece) {
        super.addToParent(piece)
    }

    override fun addToParent(hooker: NeoPossessHooker) {
        super.addToParent(hooker)
    }

    override fun removeFromParent() {
        super.removeFromParent()
    }

    override fun removeAllFromParent() {
        // Rather than removing panels one by one, closes the activity through ActivityUtils, which
        // also leads to onDestroy and endLogin.
        ActivityUtils.finishActivity(EnterActivity::class.java, true)
    }

    override fun onReViews() {
        super.onReViews()
    }

    override fun onBackPressedSupport() {
        // When the last panel's content view has an mPreView, back removes that panel through its
        // mCurrentProxy and the activity stays open; otherwise default back handling runs.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            mRootContainer?.getLastViewHolderContentView()
                ?.mCurrentProxy
                ?.removeFromParent()
            return
        }
        super.onBackPressedSupport()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, including a zone tap, a back press that leaves, or
        // removeAllFromParent.
        Unity.userEvent().endLogin()
    }

    /**
     * Returns the raw type, which is "" when the activity was started by entry.
     */
    override fun getEvent(): String = mType

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(owner, event)
    }
}
