// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

/** Draws the grid lines; called after each cell's content with the whole cell rect. */
public interface IGridFormat {
    void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint);

    void drawColumnTitleGrid(Canvas canvas, Rect rect, Column<?> column, int col, Paint paint);
}
