/*
 * Builds one tab from a layout resource and offers chained setters for its icon, title and unread
 * dot. Icon and title share one colour state list, so both change colour when BottomBar toggles
 * the tab's selected state. BottomBar also assigns the tab's position when it adds the tab.
 */
package rugby.flyer.cocole.lief.views.bottom_bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import rugby.flyer.cocole.R;

/** One tab of a {@link BottomBar}: icon, title and an unread dot; icon and title follow selection. */
public class BottomBarTab extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final View mUnread;
    /**
     * Stays -1 until BottomBar.addItem assigns the index.
     */
    private int mTabPosition = -1;

    public BottomBarTab(Context context) {
        super(context);
        // Inflated into this view, so the lookups below depend on those ids existing in the
        // layout.
        LayoutInflater.from(context).inflate(R.layout.unity_lief_bottom_bar_tab, this, true);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        setClickable(true);
        mIcon = findViewById(R.id.unity_tab_icon);
        mTitle = findViewById(R.id.unity_tab_title);
        mUnread = findViewById(R.id.unity_tab_unread);
        // One state list for both, so icon and title switch colour together on setSelected.
        ColorStateList tint = ContextCompat.getColorStateList(context, R.color.unity_lief_tab_color);
        ImageViewCompat.setImageTintList(mIcon, tint);
        mTitle.setTextColor(tint);
    }

    public BottomBarTab setIconRes(int iconRes) {
        mIcon.setImageResource(iconRes);
        return this;
    }

    public BottomBarTab setTitleRes(int titleRes) {
        mTitle.setText(titleRes);
        return this;
    }

    /** Shows or hides the unread dot. */
    public BottomBarTab setUnreadCountVisible(boolean visible) {
        mUnread.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public int getTabPosition() {
        return mTabPosition;
    }

    /**
     * Package-private, so only code in this package can set it.
     */
    void setTabPosition(int position) {
        mTabPosition = position;
    }
}
