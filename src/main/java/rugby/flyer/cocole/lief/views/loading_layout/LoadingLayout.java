package rugby.flyer.cocole.lief.views.loading_layout;

import android.content.Context;
import android.util.AttributeSet;

import rugby.flyer.cocole.lief.views.statelayout.StateLayout;

/**
 * The list pages' state frame: the same content / loading / error / empty states as
 * {@link StateLayout}, under the name the list pages and panels use.
 */
public class LoadingLayout extends StateLayout {

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
