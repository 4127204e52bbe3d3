/*
 * Switches a frame between its own content and one of three state views (loading, error, empty),
 * each inflated the first time it is asked for and added as an extra child. The children present
 * when inflation finishes, or at the first state call, are remembered once as the content. show()
 * then makes either those or exactly one state view visible, records the state code and tells the
 * listener. Error and empty text, the retry action and the background live in fields and are
 * pushed into a state view whenever it exists, so they may be set before or after that view is
 * first shown.
 */
package rugby.flyer.cocole.lief.views.statelayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rugby.flyer.cocole.R;

/**
 * A frame that shows one of four states over its content: content, loading, error (with a retry
 * action) and empty. The children declared in XML are the content. A state layout without
 * children is an overlay: it hides itself while showing the content.
 */
public class StateLayout extends FrameLayout {

    /**
     * State codes passed to show() and the listener and returned by getState(); the layout starts
     * in STATE_CONTENT.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;

    /** Hears every state the layout is put in. */
    public interface OnStateChangedListener {
        void onStateChanged(StateLayout layout, int state);
    }

    private OnStateChangedListener mStateListener;
    private int mState = STATE_CONTENT;

    /**
     * Children counted as content, filled a single time by collectContent(); state views are kept
     * out of it.
     */
    private final List<View> mContentViews = new ArrayList<>();
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private String mErrorText;
    private String mEmptyText;
    private boolean mNoBackground = false;
    private Function0<Unit> mRetryAction;
    /**
     * Set by the first collectContent() run, so children added later, such as state views, are
     * never counted as content.
     */
    private boolean mContentCollected = false;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default texts come from resources; setErrorText falls back to the same error string
        // on empty input.
        mErrorText = context.getString(R.string.unity_state_layout_error);
        mEmptyText = context.getString(R.string.unity_state_layout_empty);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collecting here, before any state view exists, keeps every XML child as content.
        collectContent();
    }

    private void collectContent() {
        if (mContentCollected) {
            return;
        }
        mContentCollected = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mLoadingView && child != mErrorView && child != mEmptyView) {
                mContentViews.add(child);
            }
        }
    }

    private View stateView(int layoutId) {
        // Runs before addView, so on a layout built from code the new state view is never
        // collected as content.
        collectContent();
        // Inflating against this frame without attaching gives the view this frame's layout
        // params; addView then appends it last, so it draws above the content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // A state view takes the touches so the content under it cannot be used meanwhile.
        view.setClickable(true);
        view.setVisibility(GONE);
        addView(view);
        applyBackground(view);
        return view;
    }

    /**
     * Accepts null so setNoBackground can pass state views that were never built.
     */
    private void applyBackground(View view) {
        if (view == null) {
            return;
        }
        if (mNoBackground) {
            view.setBackground(null);
        } else {
            view.setBackgroundResource(R.color.unity_state_layout_bg);
        }
    }

    private View loadingView() {
        if (mLoadingView == null) {
            mLoadingView = stateView(R.layout.unity_state_layout_loading);
        }
        return mLoadingView;
    }

    private View errorView() {
        if (mErrorView == null) {
            mErrorView = stateView(R.layout.unity_state_layout_error);
            View retry = mErrorView.findViewById(R.id.unity_state_retry);
            if (retry != null) {
                // The listener reads mRetryAction at click time, so a later setMRetryAction
                // changes what runs without binding again.
                retry.setOnClickListener(v -> {
                    if (mRetryAction != null) {
                        mRetryAction.invoke();
                    }
                });
            }
        }
        // Text and retry visibility are refreshed on every call, since they may have changed while
        // the view was hidden.
        TextView text = mErrorView.findViewById(R.id.unity_state_error_text);
        if (text != null) {
            text.setText(mErrorText);
        }
        View retry = mErrorView.findViewById(R.id.unity_state_retry);
        if (retry != null) {
            retry.setVisibility(mRetryAction != null ? VISIBLE : GONE);
        }
        return mErrorView;
    }

    private View emptyView() {
        if (mEmptyView == null) {
            mEmptyView = stateView(R.layout.unity_state_layout_empty);
        }
        TextView text = mEmptyView.findViewById(R.id.unity_state_empty_text);
        if (text != null && mEmptyText != null) {
            text.setText(mEmptyText);
        }
        return mEmptyView;
    }

    private void show(View state, int stateCode) {
        collectContent();
        mState = stateCode;
        // A null state means content: showContent() makes every content view VISIBLE and all built
        // state views GONE, while showError() hides the content and shows only the error view.
        boolean content = state == null;
        for (View v : mContentViews) {
            v.setVisibility(content ? VISIBLE : GONE);
        }
        View[] states = {mLoadingView, mErrorView, mEmptyView};
        for (View v : states) {
            if (v != null) {
                v.setVisibility(v == state ? VISIBLE : GONE);
            }
        }
        // With no content children the whole layout goes GONE in the content state, so used as an
        // overlay it takes no space and no touches.
        if (content && mContentViews.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        // The listener hears every call, even when the state code is the same as before.
        if (mStateListener != null) {
            mStateListener.onStateChanged(this, stateCode);
        }
    }

    public int getState() {
        return mState;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateListener = listener;
    }

    public void showContent() {
        show(null, STATE_CONTENT);
    }

    public void showLoading() {
        show(loadingView(), STATE_LOADING);
    }

    public void showError() {
        show(errorView(), STATE_ERROR);
    }

    public void showEmpty() {
        show(emptyView(), STATE_EMPTY);
    }

    /** Replaces the loading view with the given layout. */
    public void setLoading(int layoutId) {
        // Remembers whether the old loading view was on screen; only then is the new one shown in
        // its place, otherwise it stays GONE and the state is left unchanged.
        boolean shown = mLoadingView != null && mLoadingView.getVisibility() == VISIBLE;
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = stateView(layoutId);
        if (shown) {
            showLoading();
        }
    }

    /** Replaces the empty view with the given layout. */
    public void setEmpty(int layoutId) {
        boolean shown = mEmptyView != null && mEmptyView.getVisibility() == VISIBLE;
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = stateView(layoutId);
        if (shown) {
            showEmpty();
        }
    }

    public void setErrorText(String text) {
        // Null or empty text restores the default error string rather than blanking the view.
        mErrorText = TextUtils.isEmpty(text) ? getContext().getString(R.string.unity_state_layout_error) : text;
        if (mErrorView != null) {
            TextView tv = mErrorView.findViewById(R.id.unity_state_error_text);
            if (tv != null) {
                tv.setText(mErrorText);
            }
        }
    }

    /**
     * This pair and the Ex pair below read and write the same error text as setErrorText.
     */
    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        setErrorText(text);
    }

    public String getErrorTextEx() {
        return mErrorText;
    }

    public void setErrorTextEx(String text) {
        setErrorText(text);
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String text) {
        setEmptyText(text);
    }

    public void setEmptyText(String text) {
        // Null is stored as is: an existing empty view is cleared, while one built later keeps its
        // layout's own text because emptyView() skips null.
        mEmptyText = text;
        if (mEmptyView != null) {
            TextView tv = mEmptyView.findViewById(R.id.unity_state_empty_text);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    public boolean getNoBackground() {
        return mNoBackground;
    }

    /** With true the state views are transparent, so the page background shows through. */
    public void setNoBackground(boolean noBackground) {
        mNoBackground = noBackground;
        applyBackground(mLoadingView);
        applyBackground(mErrorView);
        applyBackground(mEmptyView);
    }

    public Function0<Unit> getMRetryAction() {
        return mRetryAction;
    }

    /** The action run by the retry button of the error state; the button shows only when set. */
    public void setMRetryAction(Function0<Unit> retryAction) {
        // The button's visibility changes now if the error view exists; otherwise errorView()
        // applies it when building the view.
        mRetryAction = retryAction;
        if (mErrorView != null) {
            View retry = mErrorView.findViewById(R.id.unity_state_retry);
            if (retry != null) {
                retry.setVisibility(retryAction != null ? VISIBLE : GONE);
            }
        }
    }
}
