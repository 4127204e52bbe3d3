package rugby.flyer.cocole.flyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Hosts the SDK's floating views inside the top activity's content frame (no overlay permission
 * needed). The floating icon ({@link IconWindowFlyer}) can be dragged; on release it snaps to the
 * nearer side edge, and a touch that did not move is reported as a tap through clickFloat().
 * While it is pressed, and after each snap, onInvalidate(isOnLeft, isActionDown) lets it redraw.
 * The icon's last place is kept, so the icon made again on the next resume comes back there.
 * Other views (the notice) are added as given; with no gravity they are centred.
 */
public class WindowFlyerHelper {

    private static final long SNAP_DURATION = 200L;

    private WindowFlyerHelper() {
    }

    private static final class Holder {
        private static final WindowFlyerHelper INSTANCE = new WindowFlyerHelper();
    }

    public static WindowFlyerHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** Last snapped place of the icon, in its parent's coordinates; lastTop < 0: none yet. */
    private boolean lastOnLeft = false;
    private float lastTop = -1f;

    /**
     * Adds the view to the top activity's content frame. Returns true when it is attached.
     */
    public boolean createFloatView(WindowFlyerView view, FrameLayout.LayoutParams params) {
        if (view == null) return false;
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) return false;
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) return false;
        FrameLayout parent = (FrameLayout) content;

        detach(view);
        FrameLayout.LayoutParams lp = params != null ? params
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            lp.gravity = Gravity.CENTER;
        }
        parent.addView(view, lp);
        view.bringToFront();

        if (view instanceof IconWindowFlyer) {
            makeDraggable(view, parent);
            if (lastTop >= 0f) {
                view.post(() -> restore(view, parent));
            }
        }
        return view.getParent() == parent;
    }

    /**
     * Removes the view from wherever it was added. A null or detached view is ignored.
     */
    public void closeFloatView(WindowFlyerView view) {
        if (view == null) return;
        view.animate().cancel();
        view.setOnTouchListener(null);
        detach(view);
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Puts the icon back at its last snapped place. */
    private void restore(WindowFlyerView view, FrameLayout parent) {
        if (view.getParent() != parent) return;
        float left = lastOnLeft ? 0f : parent.getWidth() - view.getWidth();
        float top = clamp(lastTop, 0f, parent.getHeight() - view.getHeight());
        view.setTranslationX(left - view.getLeft());
        view.setTranslationY(top - view.getTop());
        view.onInvalidate(lastOnLeft, false);
    }

    private static float clamp(float value, float min, float max) {
        if (max < min) return min;
        return Math.max(min, Math.min(max, value));
    }

    private static boolean isOnLeft(View view, FrameLayout parent) {
        float centre = view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
        return centre < parent.getWidth() / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void makeDraggable(WindowFlyerView view, FrameLayout parent) {
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX, downRawY, downTransX, downTransY;
            private boolean dragging;
            private boolean onLeft;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().cancel();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downTransX = v.getTranslationX();
                        downTransY = v.getTranslationY();
                        dragging = false;
                        onLeft = isOnLeft(v, parent);
                        view.onInvalidate(onLeft, true);
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                        if (dragging) {
                            float left = clamp(v.getLeft() + downTransX + dx, 0f,
                                    parent.getWidth() - v.getWidth());
                            float top = clamp(v.getTop() + downTransY + dy, 0f,
                                    parent.getHeight() - v.getHeight());
                            v.setTranslationX(left - v.getLeft());
                            v.setTranslationY(top - v.getTop());
                            boolean nowLeft = isOnLeft(v, parent);
                            if (nowLeft != onLeft) {
                                onLeft = nowLeft;
                                view.onInvalidate(onLeft, true);
                            }
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            view.onInvalidate(isOnLeft(v, parent), false);
                            view.clickFloat();
                            return true;
                        }
                        snap(view, parent);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        snap(view, parent);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /** Slides the icon to the nearer side edge and remembers where it ended. */
    private void snap(WindowFlyerView view, FrameLayout parent) {
        boolean onLeft = isOnLeft(view, parent);
        float targetLeft = onLeft ? 0f : Math.max(0f, parent.getWidth() - view.getWidth());
        lastOnLeft = onLeft;
        lastTop = view.getTop() + view.getTranslationY();
        view.animate()
                .translationX(targetLeft - view.getLeft())
                .setDuration(SNAP_DURATION)
                .withEndAction(() -> view.onInvalidate(onLeft, false))
                .start();
    }
}
