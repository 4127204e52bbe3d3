// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

/** Told around each adaptation made by the adapt strategy, and of configuration changes. */
public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
