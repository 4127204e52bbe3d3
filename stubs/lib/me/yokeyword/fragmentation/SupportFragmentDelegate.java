// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The fragment stack over androidx FragmentManager. Every fragment that is loaded or started is
 * added to its container and recorded on the back stack under its own unique tag, so popping a
 * fragment removes it and shows again the one it had hidden.
 */
public class SupportFragmentDelegate {
    private final Fragment fragment;

    SupportFragmentDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Adds toFragment over this fragment in the same container and hides this one. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        Fragment parent = fragment.getParentFragment();
        // A fragment outside any container (a ViewPager2 page) starts from its parent.
        if (fragment.getId() == 0 && parent instanceof SupportFragment) {
            ((SupportFragment) parent).getSupportDelegate().start(toFragment);
            return;
        }
        String name = nameOf(to);
        fragment.getParentFragmentManager().beginTransaction()
                .add(fragment.getId(), to, name)
                .hide(fragment)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    /** Pops this fragment, then adds toFragment in its place over the fragment below it. */
    void startWithPop(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        FragmentManager fm = fragment.getParentFragmentManager();
        int containerId = fragment.getId();
        Fragment below = null;
        List<Fragment> added = fm.getFragments();
        for (Fragment f : added) {
            if (f == fragment) break;
            if (f.getId() == containerId) below = f;
        }
        popSelf(fm);
        String name = nameOf(to);
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction().add(containerId, to, name);
        if (below != null) ft.hide(below);
        ft.addToBackStack(name).commitAllowingStateLoss();
    }

    /** Removes this fragment (and whatever was started over it) from its stack. */
    void pop() {
        if (!fragment.isAdded()) return;
        popSelf(fragment.getParentFragmentManager());
    }

    private void popSelf(FragmentManager fm) {
        String name = fragment.getTag();
        if (name != null && hasEntry(fm, name)) {
            fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** Pops the top of this fragment's child stack. */
    void popChild() {
        FragmentManager cfm = fragment.getChildFragmentManager();
        if (cfm.getBackStackEntryCount() > 0) cfm.popBackStack();
    }

    void loadRootFragment(int containerId, ISupportFragment root) {
        loadRoot(fragment.getChildFragmentManager(), containerId, root);
    }

    void hideSoftInput() {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        View view = fragment.getView();
        IBinder token = view != null ? view.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) imm.hideSoftInputFromWindow(token, 0);
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        Fragment f = (Fragment) root;
        String name = nameOf(f);
        fm.beginTransaction().add(containerId, f, name).addToBackStack(name).commitAllowingStateLoss();
    }

    /**
     * Offers a back press to the visible top fragment of fm, its own visible children first.
     * Returns true when one of them consumed it.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        Fragment active = activeFragment(fm);
        if (active == null) return false;
        if (dispatchBackPressed(active.getChildFragmentManager())) return true;
        return ((ISupportFragment) active).onBackPressedSupport();
    }

    private static Fragment activeFragment(FragmentManager fm) {
        List<Fragment> added = fm.getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden() && f.isResumed()) return f;
        }
        return null;
    }

    private static boolean hasEntry(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) return true;
        }
        return false;
    }

    private static String nameOf(Fragment f) {
        return f.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(f));
    }
}
