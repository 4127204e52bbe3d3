// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

/** Measures and paints the cells of a column. */
public interface IDrawFormat<T> {
    /** Width of the content of the cell at row position, padding excluded. */
    int measureWidth(Column<T> column, int position, TableConfig config);

    /** Height of the content of the cell at row position, padding excluded. */
    int measureHeight(Column<T> column, int position, TableConfig config);

    /** Paints a cell inside rect (the cell less its padding). */
    void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config);
}
