// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/** A popup centred over the activity. */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    int contentGravity() {
        return Gravity.CENTER;
    }
}
