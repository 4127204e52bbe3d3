// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Density adaptation: the matched screen side (px) over the design size (dp) becomes the density,
 * so a layout designed at that size fills the screen. It is written into the DisplayMetrics of
 * the resources concerned: density and densityDpi (density * 160) when dp are supported,
 * scaledDensity when sp are (equal to density with excludeFontScale, else density times the
 * system font scale).
 */
public final class AutoSize {
    private AutoSize() {
    }

    /** Sets up adaptation in this process (same as checkAndInit here). */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    /** Sets up adaptation once: AutoSizeConfig starts adapting activities as they are created. */
    public static void checkAndInit(Context context) {
        AutoSizeConfig.getInstance().init(context);
    }

    /** Adapts the activity (and the application) to the given design size. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        apply(activity.getResources(), sizeInDp, isBaseOnWidth);
        Application application = AutoSizeConfig.getInstance().getApplication();
        if (application != null) apply(application.getResources(), sizeInDp, isBaseOnWidth);
    }

    /** Adapts the activity (and the application) to the global design size. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isBaseOnWidth()) {
            autoConvertDensity(activity, config.getDesignWidthInDp(), true);
        } else {
            autoConvertDensity(activity, config.getDesignHeightInDp(), false);
        }
    }

    /** Writes the adapted metrics into resources; does nothing while sizes are unknown. */
    static void apply(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (resources == null || sizeInDp <= 0 || screen <= 0) return;
        float density = screen / sizeInDp;
        float scaledDensity = config.isExcludeFontScale() ? density : density * config.getFontScaleRatio();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (config.getUnitsManager().isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
        }
        if (config.getUnitsManager().isSupportSP()) {
            metrics.scaledDensity = scaledDensity;
        }
    }
}
