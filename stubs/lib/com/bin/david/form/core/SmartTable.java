// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.TableData;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;
import com.bin.david.form.utils.DrawUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table view: a row of column titles, then one row per data item. Each cell shows the value of its
 * column's field in that item, painted by the column's draw format (the default one draws its text).
 * Columns narrower in total than the view are widened to fill it; a wider or taller table scrolls, and
 * fixed columns stay in view while it scrolls sideways.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final IDrawFormat defaultFormat = new TextDrawFormat();
    private final CellInfo cellInfo = new CellInfo();
    private final Rect cellRect = new Rect();
    private final Rect contentRect = new Rect();
    private TableData<T> tableData;

    // Layout, computed by measureTable() after each data change.
    private boolean dirty = true;
    private int[] naturalWidths = new int[0];
    private int[] colWidths = new int[0];
    private int[] colLefts = new int[0];
    private int[] rowTops = new int[0];
    private int[] rowHeights = new int[0];
    private int titleHeight;
    private int contentWidth;
    private int contentHeight;

    // Scrolling.
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocity;
    private float lastX, lastY;
    private boolean dragging;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        notifyDataChanged();
    }

    /**
     * Shows the rows, with columns made from the {@link SmartColumn} fields of the row class (ordered by
     * id). An empty list keeps the columns already made, if any.
     */
    public TableData<T> setData(List<T> data) {
        List<T> rows = data == null ? new ArrayList<>() : data;
        if (rows.isEmpty() && tableData != null) {
            tableData.setT(rows);
            notifyDataChanged();
            return tableData;
        }
        Class<?> rowClass = rows.isEmpty() ? Object.class : rows.get(0).getClass();
        com.bin.david.form.annotation.SmartTable tableAnn =
                rowClass.getAnnotation(com.bin.david.form.annotation.SmartTable.class);
        setTableData(new TableData<>(tableAnn == null ? "" : tableAnn.name(), rows, columnsOf(rowClass)));
        return tableData;
    }

    /** Adds rows at the end (isFoot) or the start. */
    public void addData(List<T> data, boolean isFoot) {
        if (tableData == null) {
            setData(data);
            return;
        }
        tableData.addData(data, isFoot);
        notifyDataChanged();
    }

    /** Re-reads the rows and lays the table out again (call after changing columns or formats). */
    public void notifyDataChanged() {
        if (tableData != null) tableData.fillColumns();
        dirty = true;
        requestLayout();
        invalidate();
    }

    private static List<Column> columnsOf(Class<?> rowClass) {
        List<Column> columns = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = rowClass; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                SmartColumn ann = f.getAnnotation(SmartColumn.class);
                if (ann == null || Modifier.isStatic(f.getModifiers())) continue;
                Column col = new Column(ann.name(), f.getName());
                col.setId(ann.id());
                col.setFixed(ann.fixed());
                columns.add(col);
            }
        }
        Collections.sort(columns, (a, b) -> Integer.compare(a.getId(), b.getId()));
        return columns;
    }

    // ---------------------------------------------------------------- layout

    private List<Column> columns() {
        return tableData == null ? Collections.emptyList() : tableData.getColumns();
    }

    private int rowCount() {
        return tableData == null ? 0 : tableData.getLineSize();
    }

    private IDrawFormat formatOf(Column column) {
        IDrawFormat f = column.getDrawFormat();
        return f != null ? f : defaultFormat;
    }

    private void measureTable() {
        List<Column> columns = columns();
        int cols = columns.size(), rows = rowCount();
        int hPad = config.getHorizontalPadding(), vPad = config.getVerticalPadding();
        Paint paint = config.getPaint();
        naturalWidths = new int[cols];
        config.getColumnTitleStyle().fillPaint(paint);
        titleHeight = DrawUtils.getTextHeight(paint) + 2 * vPad;
        for (int c = 0; c < cols; c++) {
            config.getColumnTitleStyle().fillPaint(paint);
            String[] title = split(columns.get(c).getColumnName());
            naturalWidths[c] = DrawUtils.getMultiTextWidth(paint, title) + 2 * hPad;
            titleHeight = Math.max(titleHeight, DrawUtils.getMultiTextHeight(paint, title) + 2 * vPad);
        }
        rowHeights = new int[rows];
        rowTops = new int[rows];
        int y = titleHeight;
        for (int r = 0; r < rows; r++) {
            int h = 0;
            for (int c = 0; c < cols; c++) {
                Column column = columns.get(c);
                IDrawFormat format = formatOf(column);
                naturalWidths[c] = Math.max(naturalWidths[c], format.measureWidth(column, r, config) + 2 * hPad);
                h = Math.max(h, format.measureHeight(column, r, config));
            }
            rowTops[r] = y;
            rowHeights[r] = h + 2 * vPad;
            y += rowHeights[r];
        }
        contentHeight = y;
        dirty = false;
    }

    /** Column widths for the current view width: the natural ones, widened to fill the view. */
    private void layoutColumns(int viewWidth) {
        int cols = naturalWidths.length;
        colWidths = new int[cols];
        colLefts = new int[cols];
        int total = 0;
        for (int w : naturalWidths) total += w;
        int extra = cols > 0 && viewWidth > total ? viewWidth - total : 0;
        int x = 0;
        for (int c = 0; c < cols; c++) {
            int add = extra / cols + (c < extra % cols ? 1 : 0);
            colWidths[c] = naturalWidths[c] + add;
            colLefts[c] = x;
            x += colWidths[c];
        }
        contentWidth = x;
    }

    private static String[] split(String s) {
        return (s == null ? "" : s).split("\n", -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) measureTable();
        int natural = 0;
        for (int w : naturalWidths) natural += w;
        int w = resolveSize(natural + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxScrollX() {
        return Math.max(0, contentWidth - viewWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - viewHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dirty) measureTable();
        layoutColumns(viewWidth());
        clampScroll();
    }

    private void clampScroll() {
        int x = Math.max(0, Math.min(getScrollX(), maxScrollX()));
        int y = Math.max(0, Math.min(getScrollY(), maxScrollY()));
        if (x != getScrollX() || y != getScrollY()) scrollTo(x, y);
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) return;
        if (dirty) measureTable();
        layoutColumns(viewWidth());
        List<Column> columns = columns();
        int left = getPaddingLeft(), top = getPaddingTop();
        int scrollX = getScrollX(), scrollY = getScrollY();
        int visibleTop = scrollY + top, visibleBottom = scrollY + top + viewHeight();
        canvas.save();
        canvas.clipRect(scrollX + left, scrollY + top, scrollX + left + viewWidth(), scrollY + top + viewHeight());
        boolean pinTitle = config.isFixedXSequence();
        for (int r = 0; r < rowHeights.length; r++) {
            int y = top + rowTops[r];
            if (y + rowHeights[r] < (pinTitle ? visibleTop + titleHeight : visibleTop) || y > visibleBottom) continue;
            for (int pass = 0; pass < 2; pass++) {  // fixed columns last, so they cover the others
                for (int c = 0; c < columns.size(); c++) {
                    Column column = columns.get(c);
                    if (column.isFixed() != (pass == 1)) continue;
                    int x = columnX(c, left, scrollX);
                    cellRect.set(x, y, x + colWidths[c], y + rowHeights[r]);
                    if (pass == 1) fillBackground(canvas, cellRect);
                    drawCell(canvas, column, c, r);
                }
            }
        }
        // This stub draws only the column titles and cells. The library's SmartTable can also draw
        // a table title from the @SmartTable name and X/Y sequence headers, switched through
        // TableConfig, and none of these appear here.
        int titleTop = pinTitle ? visibleTop : top;
        drawTitleRow(canvas, columns, left, scrollX, titleTop, pinTitle);
        canvas.restore();
    }

    private int columnX(int c, int left, int scrollX) {
        int x = left + colLefts[c];
        if (columns().get(c).isFixed()) {
            int minX = scrollX + left, maxX = scrollX + left + viewWidth() - colWidths[c];
            x = Math.max(minX, Math.min(x, Math.max(minX, maxX)));
        }
        return x;
    }

    private void drawCell(Canvas canvas, Column column, int c, int r) {
        Object value = column.formatData(r);
        cellInfo.set(column, value, column.format(r), c, r);
        int hPad = config.getHorizontalPadding(), vPad = config.getVerticalPadding();
        contentRect.set(cellRect.left + hPad, cellRect.top + vPad, cellRect.right - hPad, cellRect.bottom - vPad);
        canvas.save();
        canvas.clipRect(cellRect);
        formatOf(column).draw(canvas, contentRect, cellInfo, config);
        canvas.restore();
        config.getTableGridFormat().drawContentGrid(canvas, c, r, cellRect, cellInfo, config.getGridPaint());
    }

    private void drawTitleRow(Canvas canvas, List<Column> columns, int left, int scrollX, int y, boolean pinned) {
        Paint paint = config.getPaint();
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < columns.size(); c++) {
                Column column = columns.get(c);
                if (column.isFixed() != (pass == 1)) continue;
                int x = columnX(c, left, scrollX);
                cellRect.set(x, y, x + colWidths[c], y + titleHeight);
                if (pinned || pass == 1) fillBackground(canvas, cellRect);
                config.getColumnTitleStyle().fillPaint(paint);
                int hPad = config.getHorizontalPadding(), vPad = config.getVerticalPadding();
                contentRect.set(cellRect.left + hPad, cellRect.top + vPad, cellRect.right - hPad, cellRect.bottom - vPad);
                DrawUtils.drawMultiText(canvas, paint, contentRect, split(column.getColumnName()));
                config.getTableGridFormat().drawColumnTitleGrid(canvas, cellRect, column, c, config.getGridPaint());
            }
        }
    }

    /** Paints the view's background colour (white if it has none) behind a cell drawn over others. */
    private void fillBackground(Canvas canvas, Rect rect) {
        Drawable bg = getBackground();
        int color = bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : Color.WHITE;
        if (Color.alpha(color) == 0) color = Color.WHITE;
        Paint paint = config.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(contentWidth, viewWidth());
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return viewWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(contentHeight, viewHeight());
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return viewHeight();
    }

    // Only one-finger drags and flings are handled here. The library's SmartTable can also
    // pinch-zoom once zoom is turned on with setZoom, which this stub does not offer.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = lastX - ev.getX(), dy = lastY - ev.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    boolean horizontal = Math.abs(dx) > Math.abs(dy);
                    boolean canScroll = horizontal ? canScrollHorizontally(dx > 0 ? 1 : -1) : canScrollVertically(dy > 0 ? 1 : -1);
                    if (canScroll && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                }
                if (dragging) {
                    scrollTo(Math.max(0, Math.min(getScrollX() + Math.round(dx), maxScrollX())),
                            Math.max(0, Math.min(getScrollY() + Math.round(dy), maxScrollY())));
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else {
                    velocity.computeCurrentVelocity(1000, maxFling);
                    int vx = (int) velocity.getXVelocity(), vy = (int) velocity.getYVelocity();
                    if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocity.recycle();
                velocity = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
