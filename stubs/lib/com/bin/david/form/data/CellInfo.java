// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

/** One cell being drawn: its column, row index, raw value and text. */
public class CellInfo<T> {
    public Column<T> column;
    /** The row's value of the column's field. */
    public T data;
    /** The text of {@link #data} ("" for null). */
    public String value;
    public int row;
    public int col;

    public void set(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
