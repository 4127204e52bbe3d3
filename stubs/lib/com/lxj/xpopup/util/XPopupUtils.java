// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

public class XPopupUtils {
    /** The system's status bar height in px (0 if the system has none). */
    public static int getStatusBarHeight(Window window) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
