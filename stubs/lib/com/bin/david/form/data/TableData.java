// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows of a table and its columns. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TableData<T> {
    private String tableName;
    private final List<T> t = new ArrayList<>();
    private List<Column> columns;

    public TableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        if (t != null) this.t.addAll(t);
        this.columns = columns == null ? new ArrayList<>() : columns;
        fillColumns();
    }

    public TableData(String tableName, List<T> t, Column... columns) {
        this(tableName, t, new ArrayList<>(Arrays.asList(columns)));
    }

    public String getTableName() { return tableName; }

    public void setTableName(String tableName) { this.tableName = tableName; }

    /** The rows. */
    public List<T> getT() { return t; }

    public void setT(List<T> rows) {
        t.clear();
        if (rows != null) t.addAll(rows);
        fillColumns();
    }

    public List<Column> getColumns() { return columns; }

    public void setColumns(List<Column> columns) {
        this.columns = columns == null ? new ArrayList<>() : columns;
        fillColumns();
    }

    /** The number of rows. */
    public int getLineSize() { return t.size(); }

    /** Adds rows at the end (isFoot) or at the start. */
    public void addData(List<T> rows, boolean isFoot) {
        if (rows == null) return;
        if (isFoot) t.addAll(rows); else t.addAll(0, rows);
        fillColumns();
    }

    /** Re-reads every column's values from the rows. */
    public void fillColumns() {
        for (Column c : columns) c.fillData(t);
    }
}
