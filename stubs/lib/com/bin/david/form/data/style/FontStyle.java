// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.data.style;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/** Text size (px), colour and alignment applied to a Paint by {@link #fillPaint(Paint)}. */
public class FontStyle {
    private int textSize;
    private int textColor;
    private Paint.Align align = Paint.Align.CENTER;

    public FontStyle() {
        this((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                Resources.getSystem().getDisplayMetrics()), Color.parseColor("#333333"));
    }

    public FontStyle(int textSizePx, int textColor) {
        this.textSize = textSizePx;
        this.textColor = textColor;
    }

    public int getTextSize() { return textSize; }

    public FontStyle setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        return this;
    }

    public int getTextColor() { return textColor; }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Paint.Align getAlign() { return align; }

    public FontStyle setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    public void fillPaint(Paint paint) {
        if (paint == null) return;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
    }
}
