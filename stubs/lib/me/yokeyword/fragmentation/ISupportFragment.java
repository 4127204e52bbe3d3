// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: only the members this SDK calls.
package me.yokeyword.fragmentation;

/** A fragment that takes part in the support fragment stack. */
public interface ISupportFragment {
    /** Back press handling: true when the fragment consumed it. */
    boolean onBackPressedSupport();
}
