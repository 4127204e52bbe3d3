/*
 * Lays out adapter views in a grid without scrolling. A data change, a new adapter or a new item
 * limit rebuilds every child from scratch through rebuild(), while column count and spacing only
 * request a new layout. onMeasure picks the column count, measures each child into a cell and sums
 * the row heights; it stores the columns in mEffectiveColumns, which onLayout reads to place
 * children in the same rows, so layout relies on a measure having run first.
 */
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
 * row in {@code xg_columns} equal columns (without it: as many item-wide columns as fit, one for
 * items that fill the width), with {@code xg_horizontalSpacing} and {@code xg_verticalSpacing}
 * between them. It grows to fit its rows.
 */
public class XGridLayout extends ViewGroup {

    private XBaseAdapter mAdapter;
    /**
     * Defaults for a grid built from code; one inflated from XML reads them in the constructor.
     */
    private int mMaxItem = Integer.MAX_VALUE;
    private int mColumns = 1;
    /**
     * True until a column count comes from XML or setColumnCount; while true, columnsFor measures
     * the first item to choose the count.
     */
    private boolean mAutoColumns = true;
    /**
     * Column count found by the last onMeasure, reused by onLayout.
     */
    private int mEffectiveColumns = 1;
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
            // Auto columns only when xg_columns is absent; a given value below 1 becomes 1.
            mAutoColumns = !a.hasValue(R.styleable.XGridLayout_xg_columns);
            mColumns = Math.max(1, a.getInt(R.styleable.XGridLayout_xg_columns, 1));
            mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.XGridLayout_xg_horizontalSpacing, 0);
            mVerticalSpacing = a.getDimensionPixelSize(R.styleable.XGridLayout_xg_verticalSpacing, 0);
            // xg_maxItem is taken as is here, while setMaxItem clamps negatives to 0; a negative
            // limit shows no items either way.
            mMaxItem = a.getInt(R.styleable.XGridLayout_xg_maxItem, Integer.MAX_VALUE);
            a.recycle();
        }
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        // Unregistering first keeps a replaced adapter from rebuilding this grid.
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
        mAutoColumns = false;
        mColumns = Math.max(1, columns);
        requestLayout();
    }

    public void setSpacing(int horizontal, int vertical) {
        mHorizontalSpacing = horizontal;
        mVerticalSpacing = vertical;
        requestLayout();
    }

    private void rebuild() {
        // Every rebuild discards all views and asks the adapter again for each shown position,
        // e.g. 10 items with maxItem 6 give children 0 to 5.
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

    /**
     * Columns in use: the set count, or (when none was set) as many cells of the first item's
     * own width as fit the row; items that fill the width get one column.
     */
    private int columnsFor(int inner) {
        if (!mAutoColumns) {
            return mColumns;
        }
        if (getChildCount() == 0 || inner <= 0) {
            return 1;
        }
        View first = getChildAt(0);
        ViewGroup.LayoutParams lp = first.getLayoutParams();
        if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return 1;
        }
        first.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int w = first.getMeasuredWidth();
        if (w <= 0) {
            return 1;
        }
        // Adding one spacing to both sides counts one gap fewer than columns: inner 340, item
        // width 100, spacing 20 gives (340 + 20) / (100 + 20) = 3 columns.
        return Math.max(1, (inner + mHorizontalSpacing) / (w + mHorizontalSpacing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int count = getChildCount();
        int inner = width - getPaddingLeft() - getPaddingRight();
        // With no width limit, auto mode puts every child in one row (5 children give 5 columns),
        // and cells are measured unbounded.
        int columns = widthMode == MeasureSpec.UNSPECIFIED ? Math.max(1, mAutoColumns ? count : mColumns)
                : columnsFor(inner);
        mEffectiveColumns = columns;
        int cellWidth = widthMode == MeasureSpec.UNSPECIFIED ? -1
                : Math.max(0, (inner - (columns - 1) * mHorizontalSpacing) / columns);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            boolean fill = lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
            int childWidthSpec = cellWidth < 0
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(cellWidth, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, child.getMeasuredWidth());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes at its last column or at the last child: 7 children in 3 columns close
            // rows at 2, 5 and 6, and vertical spacing goes only between rows.
            boolean rowEnd = (i % columns == columns - 1) || i == count - 1;
            if (rowEnd) {
                height += rowHeight;
                if (i != count - 1) {
                    height += mVerticalSpacing;
                }
                rowHeight = 0;
            }
        }
        // Unless the width is exact, it is sized for the columns actually used, each as wide as
        // the widest child: 2 children in 3 columns at 100 px with spacing 20 want 220 px plus
        // padding, capped by an AT_MOST limit.
        if (widthMode != MeasureSpec.EXACTLY) {
            int used = Math.min(columns, Math.max(count, 1));
            int wanted = getPaddingLeft() + getPaddingRight() + used * widest
                    + (used - 1) * mHorizontalSpacing;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Uses the columns of the last measure so rows match the heights counted there; the cell
        // width is recomputed from the final bounds.
        int columns = Math.max(1, mEffectiveColumns);
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int cellWidth = Math.max(0, (inner - (columns - 1) * mHorizontalSpacing) / columns);
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int column = i % columns;
            int left = getPaddingLeft() + column * (cellWidth + mHorizontalSpacing);
            // Children keep their measured size and start at their cell's left edge, so a narrower
            // child leaves the rest of the cell empty.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == columns - 1 || i == count - 1) {
                top += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
        }
    }
}
