// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.content.res.Resources;

/** Adaptation applied straight to a Resources object (e.g. from an overridden getResources()). */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Adapts resources to the global design size of AutoSizeConfig. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isBaseOnWidth()) {
            AutoSize.apply(resources, config.getDesignWidthInDp(), true);
        } else {
            AutoSize.apply(resources, config.getDesignHeightInDp(), false);
        }
    }
}
