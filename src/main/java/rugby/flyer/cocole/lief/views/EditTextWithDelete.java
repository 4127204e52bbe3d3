/*
 * An EditText that shows a clear icon at its end edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon lives in the end compound-drawable slot.
 * updateDeleteIcon sets that slot from the constructor, after every text change and on every focus
 * change. onTouchEvent reads the same slot to decide whether a release landed on it. A listener
 * gets the full text after each change.
 */
package rugby.flyer.cocole.lief.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import rugby.flyer.cocole.R;

/**
 * An input with a clear button at its end: the button shows while the input has focus and text,
 * and a tap on it empties the input.
 */
public class EditTextWithDelete extends AppCompatEditText {

    /** Hears the text after every change. */
    public interface OnAfterTextChanged {
        void onAfterTextChanged(String text);
    }

    private Drawable mDeleteIcon;
    private OnAfterTextChanged mAfterTextChanged;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded once; if the drawable is missing, mDeleteIcon stays null and the end slot simply
        // stays empty.
        mDeleteIcon = ContextCompat.getDrawable(context, R.drawable.unity_lief_edit_delete);
        if (mDeleteIcon != null) {
            // Square icon at 1.1 times the text size, e.g. 40 px text gives 44 px; bounds must be
            // set because setCompoundDrawablesRelative draws with the drawable's own bounds.
            int size = (int) (getTextSize() * 1.1f);
            mDeleteIcon.setBounds(0, 0, size, size);
        }
        updateDeleteIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is refreshed before the listener runs, so the listener sees the icon
                // already matching the new text.
                updateDeleteIcon();
                if (mAfterTextChanged != null) {
                    mAfterTextChanged.onAfterTextChanged(s == null ? "" : s.toString());
                }
            }
        });
        // A focus listener set later by a caller replaces this one, and the icon then stops
        // following focus.
        setOnFocusChangeListener((v, hasFocus) -> updateDeleteIcon());
    }

    private void updateDeleteIcon() {
        // Start, top and bottom drawables are kept; only index 2, the end slot, is toggled.
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mDeleteIcon : null, drawables[3]);
    }

    /** This input; the settings callers reach through it are its own. */
    public EditTextWithDelete getEditor() {
        return this;
    }

    /** The text typed, never null. */
    public String getTextString() {
        return getText() == null ? "" : getText().toString();
    }

    public void setOnAfterTextChanged(OnAfterTextChanged listener) {
        mAfterTextChanged = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The hit zone is measured from the end edge: 44 px icon + 8 px drawable padding + 16
            // px end padding = 68, so in a 600 px wide LTR view any x from 532 counts.
            int iconZone = end.getBounds().width() + getCompoundDrawablePadding() + getPaddingEnd();
            boolean onIcon = rtl ? x <= iconZone : x >= getWidth() - iconZone;
            if (onIcon) {
                // Consumes the release; the text change then hides the icon and passes "" to the
                // listener.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
