package rugby.flyer.cocole.lief.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Styled text built in steps: pick a part of the text ({@link #first(String)} selects its first
 * occurrence), then style that part (bold, colour) or make it clickable.
 */
public class JssSpannableString extends SpannableStringBuilder {

    private final Context mContext;
    private int mStart = 0;
    private int mEnd = 0;

    public JssSpannableString(Context context, CharSequence text) {
        super(text == null ? "" : text);
        mContext = context;
    }

    /** Selects the first occurrence of the text; nothing is selected when it does not occur. */
    public JssSpannableString first(String target) {
        int index = target == null || target.isEmpty() ? -1 : toString().indexOf(target);
        if (index < 0) {
            mStart = 0;
            mEnd = 0;
        } else {
            mStart = index;
            mEnd = index + target.length();
        }
        return this;
    }

    /** Selects the whole text. */
    public JssSpannableString all() {
        mStart = 0;
        mEnd = length();
        return this;
    }

    private boolean hasRange() {
        return mEnd > mStart;
    }

    /** Bold for the selected part. */
    public JssSpannableString bold() {
        if (hasRange()) {
            setSpan(new StyleSpan(Typeface.BOLD), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Colour resource for the selected part. */
    public JssSpannableString textColor(int colorRes) {
        if (hasRange()) {
            setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, colorRes)), mStart, mEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Makes the selected part a link drawn in the colour, running the action when tapped; the
     * text view is made to handle link taps. Returns the text to set on it.
     */
    public CharSequence onClick(TextView textView, int colorRes, Function0<Unit> action) {
        if (hasRange()) {
            final int color = ContextCompat.getColor(mContext, colorRes);
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (action != null) {
                        action.invoke();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
            }
        }
        return this;
    }
}
