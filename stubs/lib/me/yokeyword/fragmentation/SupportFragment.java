// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment of the support stack. It is "support visible" while it is resumed, not hidden and
 * its parent support fragment (if any) is visible; onLazyInitView runs before the first
 * onSupportVisible.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;

    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isParentSupportVisible()) setSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) setSupportVisible(!hidden && isParentSupportVisible());
    }

    private boolean isParentSupportVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible;
    }

    private void setSupportVisible(boolean visible) {
        if (visible == mSupportVisible) return;
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        // Shown children follow their parent's visibility.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden() && child.isResumed()) {
                ((SupportFragment) child).setSupportVisible(visible);
            }
        }
    }

    /** Called once, just before the fragment is support visible for the first time. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /** Adds toFragment over this one in this fragment's container; back pops it. */
    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    /** Replaces this fragment on the stack with toFragment. */
    public void startWithPop(ISupportFragment toFragment) {
        mDelegate.startWithPop(toFragment);
    }

    /** Removes this fragment from the stack, showing the one below it again. */
    public void pop() {
        mDelegate.pop();
    }

    /** Pops the top fragment of the child stack. */
    public void popChild() {
        mDelegate.popChild();
    }

    /** Loads the first fragment of the child stack into containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    public void hideSoftInput() {
        mDelegate.hideSoftInput();
    }
}
