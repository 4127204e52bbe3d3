package rugby.flyer.cocole.lief.views.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import rugby.flyer.cocole.R;
import rugby.flyer.cocole.lief.views.xview.adapter.XBaseAdapter;

/**
 * A grid that does not scroll: it shows up to {@link #getMaxItem()} views of its adapter, row by
 * row in {@code xg_columns} equal columns (1 by default), with {@code xg_horizontalSpacing} and
 * {@code xg_verticalSpacing} between them. It grows to fit its rows.
 */
public class XGridLayout extends ViewGroup {

    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;
    private int mColumns = 1;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
            mColumns = Math.max(1, a.getInt(R.styleable.XGridLayout_xg_columns, 1));
            mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.XGridLayout_xg_horizontalSpacing, 0);
            mVerticalSpacing = a.getDimensionPixelSize(R.styleable.XGridLayout_xg_verticalSpacing, 0);
            mMaxItem = a.getInt(R.styleable.XGridLayout_xg_maxItem, Integer.MAX_VALUE);
            a.recycle();
        }
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public int getMaxItem() {
        return mMaxItem;
    }

    /** Largest number of items shown. */
    public void setMaxItem(int maxItem) {
        mMaxItem = Math.max(0, maxItem);
        rebuild();
    }

    public int getColumnCount() {
        return mColumns;
    }

    public void setColumnCount(int columns) {
        mColumns = Math.max(1, columns);
        requestLayout();
    }

    public void setSpacing(int horizontal, int vertical) {
        mHorizontalSpacing = horizontal;
        mVerticalSpacing = vertical;
        requestLayout();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, this);
            if (child != null) {
                addView(child);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int count = getChildCount();
        int columns = Math.max(1, Math.min(mColumns, Math.max(count, 1)));
        int inner = width - getPaddingLeft() - getPaddingRight();
        int cellWidth;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            cellWidth = -1;
        } else {
            cellWidth = Math.max(0, (inner - (mColumns - 1) * mHorizontalSpacing) / mColumns);
        }
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidthSpec = cellWidth < 0
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, child.getMeasuredWidth());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            boolean rowEnd = (i % mColumns == mColumns - 1) || i == count - 1;
            if (rowEnd) {
                height += rowHeight;
                if (i != count - 1) {
                    height += mVerticalSpacing;
                }
                rowHeight = 0;
            }
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = getPaddingLeft() + getPaddingRight() + columns * widest
                    + (columns - 1) * mHorizontalSpacing;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int cellWidth = Math.max(0, (inner - (mColumns - 1) * mHorizontalSpacing) / mColumns);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int column = i % mColumns;
            int left = getPaddingLeft() + column * (cellWidth + mHorizontalSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == mColumns - 1) {
                top += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
        }
    }
}
