package rugby.flyer.cocole.lief.views.possess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * One panel of a panel stack. The panel inflates {@link #getLayoutId()} into its own
 * {@link NeoPossessPiece} and adds it to the parent view given at construction when it is added:
 * either as a root panel of an owner ({@link #addToParent(NeoPossessHooker)}) or pushed above
 * another panel's piece ({@link #addToParent(NeoPossessPiece)}); the panel below is then its owner.
 * {@link #initView()} and {@link #layoutParams()} run at add time, so subclass fields set after
 * construction are seen there.
 */
public abstract class NeoPossessSlice implements NeoPossessHooker {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected NeoPossessPiece mContentView;
    protected NeoPossessHooker mHooker;
    private boolean mAttached = false;

    public NeoPossessSlice(Context context, ViewGroup parentView) {
        this.mContext = context;
        this.mParentView = parentView;
    }

    public Context getMContext() {
        return mContext;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    /** Layout parameters of the panel inside its parent; full size by default. */
    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Shows this panel above the previous one; by default the previous one is hidden. */
    public void enterInAnim(NeoPossessPiece mPreView) {
        if (mPreView != null) {
            mPreView.setVisibility(View.GONE);
        }
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /** Called once when the panel leaves its parent or its host is destroyed. */
    public void onRemove() {
    }

    public boolean isAttached() {
        return mAttached;
    }

    private void attach(NeoPossessHooker hooker, NeoPossessPiece preView) {
        if (mAttached || mParentView == null) {
            return;
        }
        mHooker = hooker;
        NeoPossessPiece piece = new NeoPossessPiece(mContext);
        piece.mCurrentProxy = this;
        piece.mPreView = preView;
        mContentView = piece;
        LayoutInflater.from(mContext).inflate(getLayoutId(), piece, true);
        FrameLayout.LayoutParams params = layoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (preView != null) {
            piece.setVisibility(View.INVISIBLE);
        }
        mParentView.addView(piece, params);
        mAttached = true;
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(this);
        }
        initView();
        if (preView != null) {
            enterInAnim(preView);
        }
    }

    /** Pushes this panel above the given piece; the piece's panel becomes this panel's owner. */
    @Override
    public void addToParent(NeoPossessPiece piece) {
        attach(piece != null ? piece.mCurrentProxy : null, piece);
    }

    /** Adds this panel as a root panel owned by the hooker. */
    @Override
    public void addToParent(NeoPossessHooker hooker) {
        attach(hooker, null);
    }

    private void detach(boolean revealPrevious) {
        if (!mAttached) {
            return;
        }
        mAttached = false;
        NeoPossessPiece piece = mContentView;
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().removeObserver(this);
        }
        if (piece != null) {
            ViewGroup parent = (ViewGroup) piece.getParent();
            if (parent != null) {
                parent.removeView(piece);
            }
            NeoPossessPiece pre = piece.mPreView;
            if (revealPrevious && pre != null) {
                pre.setAlpha(1f);
                pre.setTranslationX(0f);
                pre.setVisibility(View.VISIBLE);
                if (pre.mCurrentProxy != null) {
                    pre.mCurrentProxy.onReViews();
                }
            }
        }
        onRemove();
    }

    /** Removes this panel and shows the one below it again. */
    @Override
    public void removeFromParent() {
        detach(true);
    }

    /** Removes this panel and asks its owner to close the rest of the stack. */
    @Override
    public void removeAllFromParent() {
        detach(false);
        if (mHooker != null) {
            mHooker.removeAllFromParent();
        }
    }

    @Override
    public void onReViews() {
    }

    /** Follows the host's lifecycle: the panel is cleaned up when the host is destroyed. */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            if (mAttached) {
                mAttached = false;
                onRemove();
            }
        }
    }
}
