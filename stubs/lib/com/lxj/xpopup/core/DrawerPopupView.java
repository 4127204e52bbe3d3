// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

/** A full-height drawer along the left edge, or the right one with popupPosition(Right). */
public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    int contentGravity() {
        return popupInfo.popupPosition == PopupPosition.Right ? Gravity.RIGHT : Gravity.LEFT;
    }

    @Override
    boolean fillsHeight() {
        return true;
    }
}
