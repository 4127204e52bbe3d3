// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation.anim;

/** Horizontal transition style (see FragmentAnimator: not animated in this stand-in). */
public class DefaultHorizontalAnimator extends FragmentAnimator {
}
