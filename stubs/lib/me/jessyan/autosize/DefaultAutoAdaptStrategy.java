// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * A CustomAdapt target is adapted to its own design size, any other target to the global one
 * (AutoSizeConfig); the onAdaptListener is told before and after.
 */
public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {
    @Override
    public void applyAdapt(Object target, Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        if (target instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
        if (listener != null) listener.onAdaptAfter(target, activity);
    }
}
