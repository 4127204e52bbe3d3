// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.jessyan.autosize.unit.UnitsManager;

/**
 * The global adaptation settings. Screen sizes are in px, design sizes in dp. init() (through
 * AutoSize.checkAndInit) records the system's own density and adapts every activity when it is
 * created and started (and, with setCustomFragment(true), every fragment when it is created).
 */
public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private final UnitsManager unitsManager = new UnitsManager();
    private AutoAdaptStrategy autoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener onAdaptListener;
    private boolean customFragment;
    private boolean excludeFontScale;
    private boolean baseOnWidth = true;
    private boolean vertical;
    private boolean stop;
    private int screenWidth;
    private int screenHeight;
    private int designWidthInDp;
    private int designHeightInDp;
    private float initDensity = -1;
    private float initScaledDensity = -1;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub, init reads no design size from the manifest meta-data, unlike AndroidAutoSize,
     * which takes design_width_in_dp and design_height_in_dp from there; here the design sizes
     * come only from the setters and stay 0 until one is called.
     */
    synchronized void init(Context context) {
        if (application != null) return;
        application = (Application) context.getApplicationContext();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        initDensity = system.density;
        initScaledDensity = system.scaledDensity;
        if (screenWidth <= 0) screenWidth = system.widthPixels;
        if (screenHeight <= 0) screenHeight = system.heightPixels;
        application.registerComponentCallbacks(new ComponentCallbacks() {
            // On a configuration change this stub refreshes only the system scaledDensity;
            // AndroidAutoSize also re-reads the screen width, height and orientation there, so in
            // this stub the screen sizes recorded in init are kept after a rotation.
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // The user may have changed the system font size.
                initScaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
                if (onAdaptListener != null) onAdaptListener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (customFragment && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                                    adapt(f, f.requireActivity());
                                }
                            }, true);
                }
                adapt(activity, activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void adapt(Object target, Activity activity) {
        if (!stop && autoAdaptStrategy != null) autoAdaptStrategy.applyAdapt(target, activity);
    }

    /** Resumes adapting (it is only paused by the original library's stop()). */
    public void restart() {
        stop = false;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        this.autoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    /** true: sp follow dp exactly; false: sp keep the system font scale. */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    /** Records the orientation the caller reports; the sizes themselves are set by the caller. */
    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    Application getApplication() {
        return application;
    }

    onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    boolean isExcludeFontScale() {
        return excludeFontScale;
    }

    boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    int getDesignWidthInDp() {
        return designWidthInDp;
    }

    int getDesignHeightInDp() {
        return designHeightInDp;
    }

    /** System font scale: the system's scaledDensity over its density. */
    float getFontScaleRatio() {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float density = initDensity > 0 ? initDensity : system.density;
        float scaled = initScaledDensity > 0 ? initScaledDensity : system.scaledDensity;
        return density > 0 ? scaled / density : 1f;
    }
}
