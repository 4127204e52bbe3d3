/*
 * Draws a pill-shaped count badge and places itself over a target view. bindTarget wraps the
 * target in a BadgeFrame that takes the target's old index and layout params, then adds the badge
 * as a full-size child above it, so the badge covers the target's area. onDraw places the pill
 * inside that area by gravity and offsets. Each setter stores its value, converting dp to px when
 * asked, and invalidates so the next draw uses it.
 */
package rugby.flyer.cocole.lief.views.badge_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The {@link Badge} view. Binding it to a target puts the target and the badge in one frame (in
 * the target's place), so the badge is drawn over the target's area at the chosen gravity.
 */
public class QBadgeView extends View implements Badge {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mNumber = 0;
    private float mPadding;
    private float mOffsetX;
    private float mOffsetY;
    private int mGravity = Gravity.TOP | Gravity.END;
    private View mTarget;

    public QBadgeView(Context context) {
        super(context);
        // Defaults: red fill, white centred 10dp text, 4dp padding and 1dp offsets from the
        // top-end corner.
        mBackgroundPaint.setColor(0xFFEF4444);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(px(10f, true));
        mPadding = px(4f, true);
        mOffsetX = px(1f, true);
        mOffsetY = px(1f, true);
    }

    /**
     * With isDp false the value is already in pixels; otherwise it is scaled by density, e.g. 4dp
     * at density 2 gives 8 px.
     */
    private float px(float value, boolean isDp) {
        if (!isDp) {
            return value;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        // Zero makes the view GONE; any other number, negative included, shows it.
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mNumber;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        mTextPaint.setTextSize(px(size, isDpValue));
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = px(offsetX, isDpValue);
        mOffsetY = px(offsetY, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = px(padding, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        if (targetView == null) {
            return this;
        }
        // Leaving the previous parent first lets the badge move to another target, since addView
        // throws for a view that already has a parent.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        mTarget = targetView;
        ViewParent targetParent = targetView.getParent();
        FrameLayout frame;
        // A target already wrapped keeps its frame, so binding again does not nest frames.
        if (targetParent instanceof BadgeFrame) {
            frame = (BadgeFrame) targetParent;
        } else if (targetParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) targetParent;
            // The frame takes the target's exact index and params, so it fills the same slot and
            // size; the target then fills the frame.
            int index = group.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            group.removeView(targetView);
            frame = new BadgeFrame(getContext());
            frame.setId(View.NO_ID);
            group.addView(frame, index, params);
            frame.addView(targetView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // A target with no ViewGroup parent leaves the badge unattached, though mTarget is
            // still recorded.
            return this;
        }
        // Added after the target, so it draws on top of it.
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public View getTargetView() {
        return mTarget;
    }

    @Override
    public void hide(boolean animate) {
        mNumber = 0;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private String text() {
        // A negative number draws a dot with no text; anything over 99 reads "99+".
        if (mNumber < 0) {
            return "";
        }
        return mNumber > 99 ? "99+" : String.valueOf(mNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumber == 0) {
            return;
        }
        String text = text();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // A dot is a square of twice the padding. Text gets its height plus one padding, and its
        // width is never below the height, so short numbers stay round. E.g. text height 12 and
        // padding 8 give height 20; "5" at 6 px wide gives width 22.
        float height = text.isEmpty() ? mPadding * 2 : textHeight + mPadding;
        float width = text.isEmpty() ? height : Math.max(height, mTextPaint.measureText(text) + mPadding * 2);
        // START and END are resolved by layout direction, so the default TOP|END lands top-right
        // in LTR and top-left in RTL.
        int absolute = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        float left;
        switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = mOffsetX;
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = (getWidth() - width) / 2f;
                break;
            // RIGHT, and any other horizontal value, hug the right edge less the offset.
            default:
                left = getWidth() - width - mOffsetX;
        }
        float top;
        switch (absolute & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getHeight() - height - mOffsetY;
                break;
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - height) / 2f;
                break;
            // TOP, and any other vertical value, hug the top edge plus the offset.
            default:
                top = mOffsetY;
        }
        mRect.set(left, top, left + width, top + height);
        // A radius of half the height makes both ends fully round.
        canvas.drawRoundRect(mRect, height / 2f, height / 2f, mBackgroundPaint);
        if (!text.isEmpty()) {
            // Centres the glyphs vertically. With ascent -10 and descent 3 the baseline sits 3.5
            // px below the rect's centre.
            float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, mRect.centerX(), baseline, mTextPaint);
        }
    }

    /** The frame that holds a target and its badge. */
    static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }
}
