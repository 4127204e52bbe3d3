/*
 * Folder switcher drawn as a full-size mask holding one bottom-anchored panel built in code; the
 * host loads its folder list into the panel returned by getAlbumFolderPopupMenuViews. toggle() is
 * the only place mIsShowing changes, and it drives both the mask fade and the panel slide. The
 * mask's click listener calls it only while the switcher is open.
 */
package rugby.flyer.cocole.album.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import rugby.flyer.cocole.R;

/**
 * The folder switcher of the album: a dimmed mask over the grid with a panel that slides up from
 * the bottom and holds the folder list fragment. Tapping the mask closes it. The toggle listener
 * runs after every open or close.
 */
public class AlbumFolderLayout extends FrameLayout {

    public interface ToggleListener {
        void onToggle();
    }

    private static final long DURATION = 220L;
    private static final int MASK_COLOR = Color.parseColor("#99000000");

    private final FrameLayout mPopupMenuViews;
    private ToggleListener mToggleListener;
    private boolean mIsShowing = false;

    public AlbumFolderLayout(Context context) {
        this(context, null);
    }

    public AlbumFolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumFolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(MASK_COLOR);
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (mIsShowing) toggle();
        });
        mPopupMenuViews = new FrameLayout(context);
        mPopupMenuViews.setId(R.id.albumFolderPopupMenu);
        // Clickable so that taps inside the panel are consumed there and do not reach the mask's
        // close listener.
        mPopupMenuViews.setClickable(true);
        mPopupMenuViews.setBackgroundColor(Color.WHITE);
        // Panel height is 60% of the screen height, e.g. a 2000 px screen gives a 1200 px panel;
        // toggle uses this height as the off-screen slide distance.
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.gravity = android.view.Gravity.BOTTOM;
        addView(mPopupMenuViews, lp);
    }

    public void setToggleListener(ToggleListener listener) {
        mToggleListener = listener;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /** The container the folder list fragment is loaded into. */
    public View getAlbumFolderPopupMenuViews() {
        return mPopupMenuViews;
    }

    public void toggle() {
        mIsShowing = !mIsShowing;
        // Cancelling both animations first lets a toggle in mid-animation restart from the current
        // alpha and position.
        mPopupMenuViews.animate().cancel();
        animate().cancel();
        float distance = mPopupMenuViews.getLayoutParams().height;
        if (mIsShowing) {
            setVisibility(VISIBLE);
            setAlpha(0f);
            mPopupMenuViews.setTranslationY(distance);
            // setListener(null) clears the hide listener that a previous close left on this
            // animator.
            animate().alpha(1f).setDuration(DURATION).setListener(null).start();
            mPopupMenuViews.animate().translationY(0f).setDuration(DURATION).start();
        } else {
            mPopupMenuViews.animate().translationY(distance).setDuration(DURATION).start();
            animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A reopen before the fade ends leaves mIsShowing true, so the layout stays
                    // visible.
                    if (!mIsShowing) setVisibility(GONE);
                }
            }).start();
        }
        // Called as the animations start, not when they finish.
        if (mToggleListener != null) mToggleListener.onToggle();
    }
}
