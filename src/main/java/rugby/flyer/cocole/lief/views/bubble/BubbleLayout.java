/*
 * Draws a bubble behind its children: one path made of a rounded box and a triangle on the left or
 * right edge. The path is filled, then outlined when the stroke width is above zero. Sizes and
 * colours start from dp defaults and colour resources, and XML attributes override them. The
 * constructor adds padding on the arrow side, and setArrowDirection moves it. When XML did not set
 * them, onAttachedToWindow may pick the direction from the parent's gravity and the colour from
 * the first child.
 */
package rugby.flyer.cocole.lief.views.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import rugby.flyer.cocole.R;

/**
 * A chat bubble: a rounded box with a small arrow on its left or right side
 * ({@code bl_arrowDirection}), drawn behind its children, in {@code bl_bubbleColor} with an
 * optional {@code bl_strokeColor} outline. The arrow side gets extra padding so content stays in
 * the box.
 */
public class BubbleLayout extends FrameLayout {

    public static final int ARROW_LEFT = 0;
    public static final int ARROW_RIGHT = 1;

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBox = new RectF();
    private int mArrowDirection = ARROW_LEFT;
    private float mArrowWidth;
    private float mArrowHeight;
    private float mArrowPosition;
    private float mCornerRadius;
    private float mStrokeWidth;
    /**
     * These flags record whether XML or a caller chose direction or colour; while false,
     * onAttachedToWindow may infer them.
     */
    private boolean mDirectionSet = false;
    private boolean mColorSet = false;
    /**
     * Padding currently added on the arrow side, kept so it can be moved when the direction flips.
     */
    private int mArrowPadding = 0;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; the bubble needs it.
        setWillNotDraw(false);
        int fill = ContextCompat.getColor(context, R.color.unity_lief_bubble);
        int stroke = ContextCompat.getColor(context, R.color.unity_lief_bubble_stroke);
        mArrowWidth = dp(6);
        mArrowHeight = dp(10);
        mArrowPosition = dp(12);
        mCornerRadius = dp(8);
        mStrokeWidth = dp(1);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
            // hasValue is checked because getInt with a default cannot tell an explicit left from
            // no value.
            mDirectionSet = a.hasValue(R.styleable.BubbleLayout_bl_arrowDirection);
            mColorSet = a.hasValue(R.styleable.BubbleLayout_bl_bubbleColor);
            mArrowDirection = a.getInt(R.styleable.BubbleLayout_bl_arrowDirection, ARROW_LEFT);
            fill = a.getColor(R.styleable.BubbleLayout_bl_bubbleColor, fill);
            stroke = a.getColor(R.styleable.BubbleLayout_bl_strokeColor, stroke);
            mArrowWidth = a.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, mArrowWidth);
            mArrowHeight = a.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, mArrowHeight);
            mArrowPosition = a.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, mArrowPosition);
            mCornerRadius = a.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, mCornerRadius);
            mStrokeWidth = a.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, mStrokeWidth);
            a.recycle();
        }
        mFill.setColor(fill);
        mFill.setStyle(Paint.Style.FILL);
        mStroke.setColor(stroke);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(mStrokeWidth);
        // Added on top of the padding from XML. E.g. a 6dp arrow at density 2 is 12 px, so an XML
        // paddingLeft of 16 becomes 28.
        applyArrowPadding();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Adds the arrow's width as extra padding on the arrow side. */
    private void applyArrowPadding() {
        // Truncated to int because padding is whole pixels.
        mArrowPadding = (int) mArrowWidth;
        if (mArrowDirection == ARROW_LEFT) {
            setPadding(getPaddingLeft() + mArrowPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + mArrowPadding, getPaddingBottom());
        }
    }

    /** Points the arrow to the left or right side. */
    public void setArrowDirection(int direction) {
        if (direction == mArrowDirection) {
            return;
        }
        int left = getPaddingLeft();
        int right = getPaddingRight();
        // Moves the added padding from the old side to the new one and leaves the rest. E.g. left
        // 28, right 16, arrow padding 12 become left 16, right 28.
        if (mArrowDirection == ARROW_LEFT) {
            left -= mArrowPadding;
            right += mArrowPadding;
        } else {
            right -= mArrowPadding;
            left += mArrowPadding;
        }
        // onDraw and the padding code treat any value other than ARROW_LEFT as right.
        mArrowDirection = direction;
        mDirectionSet = true;
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
        invalidate();
    }

    /**
     * Without an explicit direction, a bubble in a row aligned to the end (the user's own
     * messages) points right, otherwise left. Without an explicit colour, the bubble takes the
     * plain colour of its first child's background, so the arrow matches the box.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a LinearLayout parent's gravity is read; with any other parent the arrow stays
        // left.
        if (!mDirectionSet && getParent() instanceof android.widget.LinearLayout) {
            int gravity = ((android.widget.LinearLayout) getParent()).getGravity();
            int horizontal = android.view.Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == android.view.Gravity.RIGHT) {
                setArrowDirection(ARROW_RIGHT);
                // Cleared again so the direction still counts as inferred rather than chosen.
                mDirectionSet = false;
            }
        }
        // Only a ColorDrawable gives a plain colour; any other background leaves the fill as it
        // is.
        if (!mColorSet && getChildCount() > 0
                && getChildAt(0).getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            mFill.setColor(((android.graphics.drawable.ColorDrawable) getChildAt(0).getBackground()).getColor());
            // The stroke takes the fill colour, so the outline blends into the box.
            mStroke.setColor(mFill.getColor());
        }
    }

    public int getArrowDirection() {
        return mArrowDirection;
    }

    /**
     * Only the fill changes. mColorSet is not set here, so on the next attach a first child with a
     * plain background colour replaces this colour.
     */
    public void setBubbleColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is inset by half the stroke so the outline stays inside the view.
        float half = mStrokeWidth / 2f;
        float w = getWidth();
        float h = getHeight();
        // The arrow starts at mArrowPosition but is pulled up to end above the bottom corner,
        // never above 0. E.g. h 40, arrow 20 and radius 16 give min(24, max(0, 4)) = 4.
        float arrowTop = Math.min(mArrowPosition, Math.max(0, h - mArrowHeight - mCornerRadius));
        mPath.reset();
        if (mArrowDirection == ARROW_LEFT) {
            // The box starts after the arrow's width, leaving a strip on the left where the
            // triangle's tip reaches x = half.
            mBox.set(mArrowWidth + half, half, w - half, h - half);
            mPath.addRoundRect(mBox, mCornerRadius, mCornerRadius, Path.Direction.CW);
            mPath.moveTo(mArrowWidth + half, arrowTop);
            mPath.lineTo(half, arrowTop + mArrowHeight / 2f);
            mPath.lineTo(mArrowWidth + half, arrowTop + mArrowHeight);
        } else {
            mBox.set(half, half, w - mArrowWidth - half, h - half);
            mPath.addRoundRect(mBox, mCornerRadius, mCornerRadius, Path.Direction.CW);
            mPath.moveTo(w - mArrowWidth - half, arrowTop);
            mPath.lineTo(w - half, arrowTop + mArrowHeight / 2f);
            mPath.lineTo(w - mArrowWidth - half, arrowTop + mArrowHeight);
        }
        mPath.close();
        // Children draw afterwards in dispatchDraw, so they appear above the bubble.
        canvas.drawPath(mPath, mFill);
        if (mStrokeWidth > 0) {
            canvas.drawPath(mPath, mStroke);
        }
        super.onDraw(canvas);
    }
}
