// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/** Told about a popup's life. */
public interface XPopupCallback {
    /** The popup has been removed from the screen (after its own onDismiss()). */
    void onDismiss(BasePopupView popupView);
}
