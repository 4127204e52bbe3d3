// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.core;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;

/** Styles and options of a SmartTable. */
public class TableConfig {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FontStyle contentStyle = new FontStyle();
    private FontStyle columnTitleStyle = new FontStyle();
    private IGridFormat tableGridFormat = new BaseGridFormat();
    private int horizontalPadding = dp(10);
    private int verticalPadding = dp(10);
    private int gridColor = Color.parseColor("#E0E0E0");
    private float gridWidth = 1f;
    private boolean fixedXSequence;

    private static int dp(int v) {
        return Math.round(v * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The shared paint the draw formats measure and draw with. */
    public Paint getPaint() { return paint; }

    /** The paint for grid lines, reset to the grid colour and width before each use. */
    public Paint getGridPaint() {
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        return gridPaint;
    }

    public FontStyle getContentStyle() { return contentStyle; }

    public TableConfig setContentStyle(FontStyle style) {
        contentStyle = style;
        return this;
    }

    public FontStyle getColumnTitleStyle() { return columnTitleStyle; }

    public TableConfig setColumnTitleStyle(FontStyle style) {
        columnTitleStyle = style;
        return this;
    }

    public IGridFormat getTableGridFormat() { return tableGridFormat; }

    public TableConfig setTableGridFormat(IGridFormat format) {
        tableGridFormat = format == null ? new BaseGridFormat() : format;
        return this;
    }

    public int getHorizontalPadding() { return horizontalPadding; }

    public TableConfig setHorizontalPadding(int px) {
        horizontalPadding = px;
        return this;
    }

    public int getVerticalPadding() { return verticalPadding; }

    public TableConfig setVerticalPadding(int px) {
        verticalPadding = px;
        return this;
    }

    public int getGridColor() { return gridColor; }

    public TableConfig setGridColor(int color) {
        gridColor = color;
        return this;
    }

    public boolean isFixedXSequence() { return fixedXSequence; }

    /** When true the column-title row stays at the top while the rows scroll vertically. */
    public TableConfig setFixedXSequence(boolean fixed) {
        fixedXSequence = fixed;
        return this;
    }
}
