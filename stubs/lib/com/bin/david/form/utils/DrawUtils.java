// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class DrawUtils {
    private DrawUtils() {}

    /** The width of the widest line. */
    public static int getMultiTextWidth(Paint paint, String[] lines) {
        if (paint == null || lines == null) return 0;
        float max = 0;
        for (String line : lines) max = Math.max(max, paint.measureText(line == null ? "" : line));
        return (int) Math.ceil(max);
    }

    /** The height of one line of text. */
    public static int getTextHeight(Paint paint) {
        if (paint == null) return 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getMultiTextHeight(Paint paint, String[] lines) {
        return getTextHeight(paint) * (lines == null || lines.length == 0 ? 1 : lines.length);
    }

    /**
     * Draws the lines centred vertically in rect; horizontally they follow the paint's alignment
     * (left edge, centre or right edge of rect).
     */
    public static void drawMultiText(Canvas canvas, Paint paint, Rect rect, String[] lines) {
        if (canvas == null || paint == null || rect == null || lines == null) return;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float x;
        switch (paint.getTextAlign()) {
            case LEFT: x = rect.left; break;
            case RIGHT: x = rect.right; break;
            default: x = rect.exactCenterX(); break;
        }
        float y = rect.exactCenterY() - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line == null ? "" : line, x, y, paint);
            y += lineHeight;
        }
    }
}
