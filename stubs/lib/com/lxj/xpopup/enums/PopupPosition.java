// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.enums;

/** The side a drawer popup opens from. */
public enum PopupPosition {
    Left, Right
}
