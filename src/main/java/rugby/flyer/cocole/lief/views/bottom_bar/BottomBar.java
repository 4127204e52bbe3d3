package rugby.flyer.cocole.lief.views.bottom_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (or column, by its orientation) of tabs, one selected at a time. Tapping a tab selects
 * it; the listener hears the change.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(HORIZONTAL);
        }
    }

    /** Appends a tab; it shares the bar's length equally with the others. */
    public BottomBar addItem(BottomBarTab tab) {
        final int position = mTabs.size();
        tab.setTabPosition(position);
        tab.setOnClickListener(v -> setCurrentItem(position));
        LayoutParams params = getOrientation() == HORIZONTAL
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        addView(tab, params);
        mTabs.add(tab);
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** Selects the tab at the position (ignored when out of range). */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int pre = mCurrentPosition;
        if (pre >= 0 && pre < mTabs.size()) {
            mTabs.get(pre).setSelected(false);
            if (mListener != null) {
                mListener.onTabUnselected(pre);
            }
        }
        mTabs.get(position).setSelected(true);
        mCurrentPosition = position;
        if (mListener != null) {
            mListener.onTabSelected(position, pre);
        }
    }

    /** Position of the selected tab, -1 before any is selected. */
    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    public BottomBarTab getItem(int position) {
        return position >= 0 && position < mTabs.size() ? mTabs.get(position) : null;
    }
}
