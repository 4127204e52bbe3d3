/*
 * Shows the profile header with the avatar, wallet background, notification icon, balance with
 * currency, nickname and uid. The init block inflates the layout and wires two taps: the
 * notification icon runs the owner-set mIntoSysMsg callback, and the account-switch text logs the
 * user out and closes the host activity. upData fills every view from a UserProfileBean and falls
 * back to empty text or "0.00" when the bean or a field is null. It also rebuilds the unread badge
 * on each call.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.JssSpannableString
import rugby.flyer.cocole.lief.utils.netUrl
import rugby.flyer.cocole.lief.views.badge_view.Badge
import rugby.flyer.cocole.lief.views.badge_view.QBadgeView
import rugby.flyer.cocole.unity.Unity

/**
 * 页面头部
 */
class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last bean passed to upData and is null until the first call; upData reads its
     * fields from here rather than from the argument.
     */
    private var mProfileBean: UserProfileBean? = null

    //头像
    private val mUserAvatar: ImageView

    //钱包
    private val mInfoWage: TextView

    //用户名
    private val mInfoUserName: TextView

    //账号
    private val mInfoUserAccount: TextView

    //消息
    private val mNotify: ImageView

    //钱包背景
    private val mProfileBag : ImageView

    //账号切换
    private val mAccountSwitch: TextView

    //头部未读
    private var mBadge: Badge? = null

    //进入系统消息内
    var mIntoSysMsg : (() -> Unit) ?= null

    /**
     * The layout must contain all seven ids, because each non-null view field is assigned right
     * after inflation.
     */
    init {
        inflate(context, R.layout.unity_profile_header_view, this)
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)
        // This tap only forwards to mIntoSysMsg, so it does nothing while the callback is unset.
        mNotify.setOnClickListener {
            //进入系统消息内
            mIntoSysMsg?.invoke()
        }
        // Account switching is done as a full logout rather than an in-place switch.
        mAccountSwitch.setOnClickListener {
            logOut()
        }
    }

    /**
     * 补充数据
     */
    fun upData(response: UserProfileBean?) {
        mProfileBean = response
        //用户头像
        mUserAvatar.netUrl(mProfileBean?.userAvatarImages ?: "")
        //钱包背景
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        //消息
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        //设置未读
        mBadge?.hide(false)
        // Any earlier badge is hidden first, so a count that falls to zero leaves nothing visible.
        // A new QBadgeView is built only for a positive count; for example, messageNum 3 shows "3"
        // at the top-start of mNotifyFrame.
        if ((response?.messageNum ?: 0) > 0) {
            val badgeBackgroundColor =
                ContextCompat.getColor(Unity.getContext(), R.color.unity_cs_FF0000)
            mBadge = QBadgeView(context).setBadgeNumber(response?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                    .setBadgePadding(4f, true)
                .setBadgeGravity(Gravity.TOP or Gravity.START)
                .setBadgeBackgroundColor(badgeBackgroundColor)
                .bindTarget(findViewById(R.id.mNotifyFrame))
        }

        // A missing balance shows as "0.00" instead of an empty amount.
        val money = mProfileBean?.money ?: "0.00"
        // The amount and the currency are joined by a tab; for example, money "12.50" and currency
        // "USD" give "12.50\tUSD".
        val content = "${money}\t${mProfileBean?.currency}"
        mInfoWage.text = JssSpannableString(context, content)
            .first(money).bold()

        //用户名
        mInfoUserName.text = mProfileBean?.nick ?: ""
        //账号
        mInfoUserAccount.text = mProfileBean?.uid ?: ""
    }

    /**
     * 退出登陆
     */
    private fun logOut() {
        // The steps run in order: clear the user data, finish the host activity, then notify the
        // login-exit listener if one is set. Both casts need this view's context to be an
        // Activity.
        Unity.userEvent().userClear(context as Activity, false)
        ActivityUtils.finishActivity(context as Activity)
        Unity.userEvent().userLoginExit?.onLoginExit()
    }

}
