/*
 * Keeps one floating icon over the current top activity and, separately, a notice window shown
 * after a user-info toast. onCreate checks blocking conditions first. When blocked, or when the
 * icon is torn down, onDestroy schedules mFloatingRun on the main-thread handler, which calls
 * onCreate again every 555 ms until the helper reports the icon was added. Clicking the icon hides
 * its read marker, tears everything down if the user has logged out, and otherwise opens the gift
 * page behind a debounce. hintUserInfo acts only after mHintUserInfo is set true; it shows a
 * toast, clears the flag, then creates at most one notice window for a non-empty notice.
 */
package rugby.flyer.cocole.flyer.hand;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Unit;

import rugby.flyer.cocole.flyer.IconWindowFlyer;
import rugby.flyer.cocole.flyer.NoticeWindowFlyer;
import rugby.flyer.cocole.flyer.WindowFlyerHelper;
import rugby.flyer.cocole.invoke.blessing.PlayGiftActivity;
import rugby.flyer.cocole.lief.models.AuthUser;
import rugby.flyer.cocole.lief.models.UnitySp;
import rugby.flyer.cocole.lief.unity.UnityActivity;
import rugby.flyer.cocole.lief.utils.ToastView;
import rugby.flyer.cocole.unity.Unity;
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil;

public class WindowBabysitters {


    private WindowBabysitters() {}

    /**
     * The holder class creates the single instance on first access, so every caller shares the
     * icon, notice and retry state below.
     */
    public static WindowBabysitters getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * Text for the notice window in hintUserInfo; an empty string means there is nothing to show.
     * Null input is ignored, so the setter never makes this null.
     */
    private String mNotice = "";
    public void setNotice(String notice){
        if (notice == null)return;
        mNotice = notice;
    }

    private IconWindowFlyer mIconFloatView;

    /**
     * 创建悬浮窗
     */
    public void onCreate() {
        // When blocked, the flag is reset and onDestroy(null) removes any icon and starts the
        // retry loop; a null activity passes its UnityActivity check.
        if (isFloatingBlocked()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }

        // Already shown, so return instead of stacking a second icon.
        if (isShowFloating) return;

        // Removes any previous icon view from the helper before a new one is built.
        close();

        AuthUser user = UnitySp.getLogInUser();

        Activity topActivity = ActivityUtils.getTopActivity();
        mIconFloatView = new IconWindowFlyer(topActivity);
        // The click handler below reuses this same user reference when it reapplies the icon
        // state.
        mIconFloatView.setIcon(user.getVipIndex(), user.getMYz(), false, true);
        onRead();

        mIconFloatView.setClickFloat(() -> {

            // The read marker is hidden on every click, before the logout check.
            mIconFloatView.readIcon().setVisibility(View.GONE);

            if (Unity.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }

            mIconFloatView.setIcon(user.getVipIndex(), user.getMYz(), false, true);
            // The debounce is keyed on the icon view, so rapid repeat clicks open the gift page
            // only once.
            if (DebouncingUtils.isValid(mIconFloatView)) {
                // 点击悬浮窗跳转礼包页面
                AnalyticsEventUtil.getInstance().clickFloatEvent();
                PlayGiftActivity.entry(ActivityUtils.getTopActivity());
            }
        });

        int size = SizeUtils.dp2px(50f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        mIconFloatView.setLayoutParams(params);
        // Gravity is set on the same params object that was given to the view and is passed to
        // createFloatView below.
        params.gravity = Gravity.CENTER;

        // The assignment inside the condition records whether the helper added the view. On
        // success, pending retries are cancelled; on failure the flag stays false, so mFloatingRun
        // keeps polling.
        if (isShowFloating = WindowFlyerHelper.getInstance().createFloatView(mIconFloatView, params)) {
            mHandler.removeCallbacks(mFloatingRun);
        }

    }

    public void onDestroy(Activity activity) {

        // An activity of this type closing leaves the icon untouched.
        if (activity instanceof UnityActivity)
            return;
        // Nothing to close, so only the retry is rescheduled; removing first drops any earlier
        // pending run.
        if (!isShowFloating && (mIconFloatView == null)) {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555L);
            return;
        }
        close();
        mIconFloatView = null;
        isShowFloating = false;
        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555L);
    }

    /**
     * Bound to the main looper, so onCreate retries run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            // If onCreate still could not show the icon, this reposts itself 555 ms later, forming
            // a polling loop that stops once the icon exists.
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555L);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };

    private void close() {
        WindowFlyerHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * A logged-out user is sent to the login flow; otherwise the user center opens.
     */
    public void FloatClick(Activity activity, String show) {
        if (UnitySp.isLoginOut()) {
            Unity.userEvent().onLogin(activity, null);
            return;
        }
        Unity.userEvent().enterUserCenter(activity);
    }

    /**
     * Refreshes an existing icon's VIP values; does nothing while no icon exists.
     */
    public void setFloat(int vip, int yz) {
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(vip, yz, false, true);
        }

    }

    private static final class ManagerHolder {
        private static final WindowBabysitters HOLDER = new WindowBabysitters();
    }


    /**
     * Set true only when createFloatView returned true; onDestroy and the blocked path reset it.
     */
    private boolean isShowFloating = false;

    /**
     * 不创建悬浮窗情况
     */
    private boolean isFloatingBlocked() {

        // The icon is blocked until the configurator is ready and has a game background, while the
        // top activity is missing or of this type, and while logged out.
        if (!Unity.getConfigurator().isReady()) {
            return true;
        }

        if (Unity.getConfigurator().getGameBackground() == null) {
            return true;
        }

        Activity topActivity = ActivityUtils.getTopActivity();

        if (topActivity == null)
            return true;

        if (topActivity instanceof UnityActivity) {
            return true;
        }


        return Unity.userEvent().isLogOut();
    }


    ///////////////////////////////////同步数据位置///////////////////////////////////////////
    public boolean mHintUserInfo = false;

    /**
     * 不提示玩家信息情况
     */
    private boolean isUserInfoHintBlocked() {

        Activity topActivity = ActivityUtils.getTopActivity();

        if (topActivity == null)
            return true;

        if (topActivity instanceof UnityActivity) {
            return true;
        }

        // Public flag that outside code sets to request one hint; it is cleared after the toast.
        if (!mHintUserInfo)
            return true;

        return Unity.userEvent().isLogOut();
    }

    /**
     * 提示玩家信息并显示公告
     */
    public void hintUserInfo() {

        if (isUserInfoHintBlocked())
            return;

        Activity topActivity = ActivityUtils.getTopActivity();
        AuthUser user = Unity.userEvent().loginUserInfo();

        // Logout is checked again after the user info is fetched.
        if (Unity.userEvent().isLogOut())
            return;


        if (user == null)
            return;

        String tips = user.getTips();
        int vip = user.getVipIndex();
        int yz = user.getMYz();

        if (vip == 0 && yz == 0) {
            ToastView.toastUserInfo(topActivity,tips);
        }else{
            ToastView.toastUserInfo(topActivity,tips);
        }

        // Cleared so each request produces one toast.
        mHintUserInfo = false;

        // An open notice window is left alone, and no second one is created.
        if (mNoticeFloating != null)return;

        if ("".equals(mNotice))return;
        if (mNotice == null) return;

        mNoticeFloating = new NoticeWindowFlyer(topActivity);
        mNoticeFloating.setContent(mNotice);
        // The close callback removes the window, empties the notice so it is not shown again, and
        // clears the field so a later notice can open; Unit.INSTANCE is returned because the
        // callback is a Kotlin function type.
        mNoticeFloating.onCloseView(()->{
            WindowFlyerHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            return Unit.INSTANCE;
        });

        WindowFlyerHelper.getInstance().createFloatView(mNoticeFloating,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    private NoticeWindowFlyer mNoticeFloating = null;
    ///////////////////////////////////////////////////////////////////////

    private void onRead() {
    }
}
