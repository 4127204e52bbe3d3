// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

/** Draws each cell's bottom and right edges, as far as isShowHorizontalLine / isShowVerticalLine allow. */
public class BaseGridFormat implements IGridFormat {

    @Override
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo<?> cellInfo, Paint paint) {
        if (canvas == null || rect == null || paint == null) return;
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }

    @Override
    public void drawColumnTitleGrid(Canvas canvas, Rect rect, Column<?> column, int col, Paint paint) {
        if (canvas == null || rect == null || paint == null) return;
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
    }

    /** Whether the bottom edge of a content cell is drawn. */
    public boolean isShowHorizontalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }

    /** Whether the right edge of a content cell is drawn. */
    public boolean isShowVerticalLine(int col, int row, CellInfo<?> cellInfo) {
        return true;
    }
}
