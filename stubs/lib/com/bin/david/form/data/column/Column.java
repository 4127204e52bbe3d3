// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One column: a title and the name of the row field whose value each cell shows (a dotted path such as
 * "user.name" reaches into nested objects). The values are read from the rows by reflection.
 */
public class Column<T> {
    private String columnName;
    private String fieldName;
    private int id;
    private boolean fixed;
    private IDrawFormat<T> drawFormat;
    private Paint.Align textAlign;
    private final List<T> datas = new ArrayList<>();

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, null);
    }

    public Column(String columnName, String fieldName, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() { return columnName; }

    public void setColumnName(String columnName) { this.columnName = columnName; }

    public String getFieldName() { return fieldName; }

    public void setFieldName(String fieldName) { this.fieldName = fieldName; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public boolean isFixed() { return fixed; }

    public void setFixed(boolean fixed) { this.fixed = fixed; }

    /** The cell format, or null for the table's default text format. */
    public IDrawFormat<T> getDrawFormat() { return drawFormat; }

    public void setDrawFormat(IDrawFormat<T> drawFormat) { this.drawFormat = drawFormat; }

    /** Alignment of the cell text, or null to keep the content style's. */
    public Paint.Align getTextAlign() { return textAlign; }

    public void setTextAlign(Paint.Align textAlign) { this.textAlign = textAlign; }

    /** The values of this column, one per row. */
    public List<T> getDatas() { return datas; }

    /** The value at row position, or null. */
    public T formatData(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    /** The text of the value at row position ("" for null). */
    public String format(int position) {
        T value = formatData(position);
        return value == null ? "" : String.valueOf(value);
    }

    /** Reads this column's field from every row. */
    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        if (rows == null) return;
        for (Object row : rows) datas.add((T) readField(row, fieldName));
    }

    private static Object readField(Object target, String path) {
        if (path == null) return null;
        Object value = target;
        for (String name : path.split("\\.")) {
            if (value == null) return null;
            Field f = findField(value.getClass(), name);
            if (f == null) return null;
            try {
                value = f.get(value);
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return value;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
