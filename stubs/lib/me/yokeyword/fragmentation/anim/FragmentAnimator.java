// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation.anim;

/**
 * The transition style a fragment asks for through SupportFragment.onCreateFragmentAnimator().
 * This stand-in ships no animation resources, so fragments are shown and hidden without animation.
 */
public class FragmentAnimator {
}
