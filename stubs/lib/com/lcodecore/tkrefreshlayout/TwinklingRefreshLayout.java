// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: only the
// members this SDK calls.
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

/**
 * Wraps one content child. Pulling down while the content is at its top (or {@link #startRefresh()})
 * shows the header and calls onRefresh; pulling up while it is at its bottom (or {@link #startLoadMore()})
 * shows the bottom view and calls onLoadMore. Each stays open until finishRefreshing()/finishLoadmore().
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.6f;

    private final float headHeight;
    private final float bottomHeight;
    private final int touchSlop;

    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;

    /** Content translation: above 0 pulled down, below 0 pulled up. */
    private float offset;
    private float downY;
    private float dragStartY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int dragMode;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The heights are fixed here at 60 and 50 density-scaled pixels, and the XML attributes
        // are ignored. The library instead reads the head and bottom heights from its attributes
        // and setters.
        headHeight = 60 * density;
        bottomHeight = 50 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (headerView == null) return;
        if (header != null) removeView(header.getView());
        header = headerView;
        View v = headerView.getView();
        v.setVisibility(INVISIBLE);
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset();
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottomView == null) return;
        if (bottom != null) removeView(bottom.getView());
        bottom = bottomView;
        View v = bottomView.getView();
        v.setVisibility(INVISIBLE);
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        applyOffset();
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Opens the header and calls onRefresh, unless refresh is disabled or a refresh/load is running. */
    public void startRefresh() {
        post(() -> {
            if (!enableRefresh || refreshing || loadingMore) return;
            beginRefresh();
        });
    }

    /** Opens the bottom view and calls onLoadMore, unless load-more is disabled or a refresh/load is running. */
    public void startLoadMore() {
        post(() -> {
            if (!enableLoadmore || refreshing || loadingMore) return;
            beginLoadMore();
        });
    }

    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        header().onFinish();
        animateOffset(0, () -> header().reset());
    }

    public void finishLoadmore() {
        if (!loadingMore) return;
        loadingMore = false;
        bottom().onFinish();
        animateOffset(0, () -> bottom().reset());
    }

    // ---------------------------------------------------------------- gestures

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) detectDrag(ev.getY());
                return dragMode != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) detectDrag(ev.getY());
                if (dragMode != 0) {
                    drag(ev.getY() - dragStartY);
                    return true;
                }
                return dragMode != 0 || enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != 0) release();
                dragMode = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void detectDrag(float y) {
        if (refreshing || loadingMore || (animator != null && animator.isRunning())) return;
        float dy = y - downY;
        View content = content();
        if (dy > touchSlop && enableRefresh && (content == null || !canScroll(content, -1))) {
            dragMode = 1;
        } else if (dy < -touchSlop && enableLoadmore && (content == null || !canScroll(content, 1))) {
            dragMode = -1;
        } else {
            return;
        }
        dragStartY = y;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void drag(float dy) {
        if (dragMode == 1) {
            // The pull is capped at twice the current height in this stub. The library takes the
            // maximum pull from a separate setting, the max head or bottom height.
            float h = headHeight(), max = 2 * h;
            offset = Math.max(0, Math.min(max, dy * DRAG_RATE));
            applyOffset();
            header().onPullingDown(offset / h, max, h);
        } else {
            float h = bottomHeight(), max = 2 * h;
            offset = -Math.max(0, Math.min(max, -dy * DRAG_RATE));
            applyOffset();
            bottom().onPullingUp(-offset / h, max, h);
        }
    }

    private void release() {
        if (dragMode == 1) {
            float h = headHeight();
            if (offset >= h) {
                beginRefresh();
            } else {
                header().onPullReleasing(offset / h, 2 * h, h);
                animateOffset(0, () -> header().reset());
            }
        } else {
            float h = bottomHeight();
            if (-offset >= h) {
                beginLoadMore();
            } else {
                bottom().onPullReleasing(-offset / h, 2 * h, h);
                animateOffset(0, () -> bottom().reset());
            }
        }
    }

    private void beginRefresh() {
        refreshing = true;
        float h = headHeight();
        animateOffset(h, null);
        header().startAnim(2 * h, h);
        if (listener != null) listener.onRefresh(this);
    }

    private void beginLoadMore() {
        loadingMore = true;
        float h = bottomHeight();
        animateOffset(-h, null);
        bottom().startAnim(2 * h, h);
        if (listener != null) listener.onLoadMore(this);
    }

    // ---------------------------------------------------------------- layout helpers

    private IHeaderView header() {
        if (header == null) setHeaderView(new SinaRefreshView(getContext()));
        return header;
    }

    private IBottomView bottom() {
        if (bottom == null) setBottomView(new DefaultBottomView(getContext()));
        return bottom;
    }

    private float headHeight() {
        int h = header == null ? 0 : header.getView().getHeight();
        return h > 0 ? h : headHeight;
    }

    private float bottomHeight() {
        int h = bottom == null ? 0 : bottom.getView().getHeight();
        return h > 0 ? h : bottomHeight;
    }

    /** The wrapped child: the first child that is neither the header nor the bottom view. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if ((header == null || c != header.getView()) && (bottom == null || c != bottom.getView())) return c;
        }
        return null;
    }

    /** Whether the view, or a visible view inside it, can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getVisibility() == VISIBLE && canScroll(c, direction)) return true;
            }
        }
        return false;
    }

    private void applyOffset() {
        View content = content();
        if (content != null) content.setTranslationY(offset);
        if (header != null) {
            View v = header.getView();
            v.setTranslationY(offset - headHeight());
            v.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (bottom != null) {
            View v = bottom.getView();
            v.setTranslationY(bottomHeight() + offset);
            v.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void animateOffset(float to, Runnable end) {
        if (animator != null) animator.cancel();
        if (offset == to) {
            applyOffset();
            if (end != null) end.run();
            return;
        }
        ValueAnimator a = ValueAnimator.ofFloat(offset, to);
        a.setDuration(200);
        a.addUpdateListener(anim -> {
            offset = (float) anim.getAnimatedValue();
            applyOffset();
        });
        a.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) animator = null;
                if (cancelled) return;
                offset = to;
                applyOffset();
                if (end != null) end.run();
            }
        });
        animator = a;
        a.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    /** Bottom view used when none was set: a spinner. */
    private static final class DefaultBottomView extends FrameLayout implements IBottomView {
        DefaultBottomView(Context context) {
            super(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override public View getView() { return this; }
        @Override public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {}
        @Override public void startAnim(float maxBottomHeight, float bottomHeight) {}
        @Override public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {}
        @Override public void onFinish() {}
        @Override public void reset() {}
    }
}
