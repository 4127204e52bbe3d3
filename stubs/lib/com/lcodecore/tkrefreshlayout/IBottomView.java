// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: only the
// members this SDK calls.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/** The view shown below the content while it is pulled up and while loading more. */
public interface IBottomView {
    View getView();

    /** fraction is bottomHeight-relative: 1 means pulled far enough to load more on release. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading more started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading more finished. */
    void onFinish();

    /** Back to the idle look. */
    void reset();
}
