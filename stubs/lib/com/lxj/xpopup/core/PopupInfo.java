// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

/** The options XPopup.Builder collects for one popup. Sizes in px; 0 means not set. */
public class PopupInfo {
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public boolean hasBlurBg = false;
    public boolean hasStatusBarShadow = false;
    public boolean isDestroyOnDismiss = false;
    public boolean isMoveUpToKeyboard = true;
    public boolean autoOpenSoftInput = false;
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    public PopupPosition popupPosition = null;
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int popupWidth = 0;
    public int popupHeight = 0;
    public XPopupCallback xPopupCallback = null;
}
