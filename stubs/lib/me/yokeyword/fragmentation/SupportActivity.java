// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

/**
 * Activity hosting a support fragment stack. Back is offered to the visible top fragment (its
 * visible children first); if none consumes it, onBackPressedSupport() pops the stack or, with
 * one fragment or none left, finishes the activity.
 */
public class SupportActivity extends AppCompatActivity {

    /** Loads the first fragment of the activity's stack into containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportFragmentDelegate.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    @Override
    public void onBackPressed() {
        if (SupportFragmentDelegate.dispatchBackPressed(getSupportFragmentManager())) return;
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
