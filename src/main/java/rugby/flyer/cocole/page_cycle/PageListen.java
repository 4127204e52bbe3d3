/*
 * Hooks the application's activity lifecycle to run SDK work for each screen. initialize registers
 * the callbacks once on this process-wide singleton. From then on, each created activity is locked
 * to sensor landscape, BidHelper is set up and the game API address is requested. Each resume
 * checks earlier orders and shows the WindowBabysitters window, and pause, stop and destroy hide
 * it. Order queries and the API request wait until the configurator reports ready.
 */
package rugby.flyer.cocole.page_cycle;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;

import rugby.flyer.cocole.flyer.hand.WindowBabysitters;
import rugby.flyer.cocole.invoke.settling.BidHelper;
import rugby.flyer.cocole.lief.models.UnitySp;
import rugby.flyer.cocole.sentinel.app_goble.KKThreadProxy;
import rugby.flyer.cocole.unity.Unity;
import rugby.flyer.cocole.utils.HttpImpl;

public class PageListen {
    private static final String TAG = "PageListen";

    private PageListen() {
    }

    private static final class SingleHolder {
        private static final PageListen INSTANCE = new PageListen();
    }

    public static PageListen get() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Guards initialize so the callbacks are registered only once; a second registration would run
     * every handler twice per event.
     */
    private boolean isInit;
    /**
     * Bound to the main looper, so the delayed retries of requestGameApiUrl run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void initialize() {
        if (isInit)
            return;
        isInit = true;
        registerLifecycle();
    }

    private void registerLifecycle() {
        Unity.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                // Set in onActivityCreated, so every activity of the app is forced to sensor
                // landscape, not only the first one.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                //先至内购
                BidHelper.getInstance().init(activity);
                // Runs for each created activity, so if the configurator is not ready yet, several
                // retry chains can be pending at once.
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                //--------------  查询支付结果  ----------------
                queryHistoryOrder(activity);
                //展示悬浮球
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // Pause, stop and destroy all hide the window, so WindowBabysitters.onDestroy can
                // be called up to three times for one activity leaving the screen.
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    //-------------------- 　内购查询　------------------
    private void queryHistoryOrder(Activity activity) {
        // The history query gets true only when the resumed activity's class is named exactly
        // EnterActivity. Nothing runs before the configurator is ready, and the token is refreshed
        // before the logged-out check, so a logged-out user still gets a refresh but no query.
        final String simpleName = activity.getClass().getSimpleName();
        //内购查询
        if (!Unity.getConfigurator().isReady())
            return;
        //刷新用户TOKEN
        KKThreadProxy.refreshToken();
        //观察用户是否回退登录界面
        if (UnitySp.isLoginOut())
            return;
        //读取原来订单查询是否有支付成功
        BidHelper.getInstance().queryHistoryOrder(activity, simpleName.equals("EnterActivity"));
    }

    // Retries on the top activity until the configurator is ready
    private void requestGameApiUrl(Activity activity) {
        // When ready, the request is sent once and the chain stops; otherwise this method is
        // posted again after 555 ms. The retry uses whichever activity is on top at that moment,
        // which may not be the one first passed in.
        if (Unity.getConfigurator().isReady()) {
            KKThreadProxy.getGameApi(activity);
            return;
        }
        mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
    }

    //---------------------- 　隐藏 \/ 展示　悬浮球　-----------------
    private void onHideFloating(Activity activity) {
        WindowBabysitters.getInstance().onDestroy(activity);
    }

    private void onShowFloating(Activity activity) {
        // Runs on every resume: logs the login user info, then WindowBabysitters creates its
        // window and shows the user hint, and the dialog from Unity.updateEvent is shown.
        Log.d(TAG, "onShowFloating: logInUser11= " + Unity.userEvent().loginUserInfo());
        WindowBabysitters.getInstance().onCreate();
        WindowBabysitters.getInstance().hintUserInfo();
        Unity.updateEvent().showDialog();
    }
}
