// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this SDK calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A popup shown over its activity. On the first show() the layout of getImplLayoutId() is
 * inflated into a box sized by getPopupWidth/Height (px, 0 = the layout's own size) and capped by
 * getMaxWidth/Height (0 = no cap), and onCreate() is called; then this full-window layer (dimmed
 * unless hasShadowBg(false)) is added on top of the activity's decor view and onShow() is called.
 * dismiss() removes it, then calls onDismiss() and the builder's callback. A tap outside the box
 * or the back key dismisses it.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private FrameLayout box;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The popup's content layout. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    /** Called once the content is inflated, before the popup is first shown. */
    protected void onCreate() {
    }

    /** Called each time the popup is on screen. */
    protected void onShow() {
    }

    /** Called each time the popup has been removed from the screen. */
    protected void onDismiss() {
    }

    int contentGravity() {
        return android.view.Gravity.CENTER;
    }

    boolean fillsHeight() {
        return false;
    }

    /** The activity this popup's context belongs to, or null. */
    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The window of the host activity, or null. */
    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    public BasePopupView show() {
        if (showing) return this;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return this;
        if (!created) create();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        onShow();
        if (popupInfo.autoOpenSoftInput) post(this::openSoftInput);
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            box = null;
            created = false;
        }
    }

    private void create() {
        box = new MaxSizeFrame(getContext(), getMaxWidth(), getMaxHeight());
        ViewGroup.LayoutParams contentParams = null;
        if (getImplLayoutId() != 0) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), box, false);
            contentParams = content.getLayoutParams();
            box.addView(content);
        }
        int width = getPopupWidth() > 0 ? getPopupWidth() : boxSize(contentParams == null ? 0 : contentParams.width, false);
        int height = getPopupHeight() > 0 ? getPopupHeight()
                : boxSize(contentParams == null ? 0 : contentParams.height, fillsHeight());
        addView(box, new LayoutParams(width, height, contentGravity()));
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        created = true;
        onCreate();
    }

    private static int boxSize(int contentSize, boolean fill) {
        return fill || contentSize == ViewGroup.LayoutParams.MATCH_PARENT
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void openSoftInput() {
        EditText edit = firstEditText(this);
        if (edit == null) return;
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach the activity under the popup.
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.isDismissOnTouchOutside && box != null) {
            Rect rect = new Rect();
            box.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** The content box: measures its content no larger than the max sizes (0 = no cap). */
    private static class MaxSizeFrame extends FrameLayout {
        private final int maxWidth;
        private final int maxHeight;

        MaxSizeFrame(Context context, int maxWidth, int maxHeight) {
            super(context);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) return spec;
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            return size > max ? MeasureSpec.makeMeasureSpec(max, mode) : spec;
        }
    }
}
