// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.app.Activity;

/** Adapts one activity, or one fragment (target) of the given activity. */
public interface AutoAdaptStrategy {
    void applyAdapt(Object target, Activity activity);
}
