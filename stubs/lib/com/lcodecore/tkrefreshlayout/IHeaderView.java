// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: only the
// members this SDK calls.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/** The view shown above the content while it is pulled down and while refreshing. */
public interface IHeaderView {
    View getView();

    /** fraction is headHeight-relative: 1 means pulled far enough to refresh on release. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** The refresh started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh finished. */
    void onFinish();

    /** Back to the idle look. */
    void reset();
}
