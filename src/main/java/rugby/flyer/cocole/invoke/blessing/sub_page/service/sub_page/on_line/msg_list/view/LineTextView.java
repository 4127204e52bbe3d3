/*
 * TextView that, on each draw, works out how many lines its text wraps to at the view's current
 * width and reports that count to an optional listener.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LineTextView extends AppCompatTextView {
    private LineCountChange mLineCountChange;

    public LineTextView(Context context) {
        this(context,null);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Optional; while it is null, line counts are computed but not reported.
     */
    public void setLineCountChange(LineCountChange mLineCountChange) {
        this.mLineCountChange = mLineCountChange;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so counting lines does not change what is rendered.
        super.onDraw(canvas);
        // 获取传递的文字
        CharSequence charSequence = getText();
        // 获取 TextView 的宽度
        int width = getWidth();
        // 获取 TextView 画笔
        TextPaint textPaint = getPaint();
        // Null or empty text reports nothing, so the listener keeps its last count.
        if (charSequence == null) {
            return;
        }
        String text = charSequence.toString();
        if (text.isEmpty()) {
            return;
        }
        // 使用 StaticLayout 和 StaticLayout.Builder 获取TextView行数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, the builder is given only text, paint and getWidth(), the full
            // view width including padding; other layout settings stay at the builder's defaults.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    text,
                    0,
                    text.length(),
                    textPaint,
                    width);
            StaticLayout staticLayout = builder.build();
            int lineCount = staticLayout.getLineCount();
            if (mLineCountChange != null) {
                mLineCountChange.onChange(lineCount);
            }
        } else {
            // Older APIs use the constructor with normal alignment, passing the view's line
            // spacing multiplier and letter spacing in the two spacing slots, with font padding
            // excluded.
            StaticLayout staticLayout = new StaticLayout(
                    text,
                    textPaint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(),
                    getLetterSpacing(),
                    false);
            int lineCount = staticLayout.getLineCount();
            if (mLineCountChange != null) {
                mLineCountChange.onChange(lineCount);
            }
        }
    }
    /**
     * Package-private, so only classes in this package can implement the listener.
     */
    interface LineCountChange {
        void onChange(int lineCount);
    }
}
