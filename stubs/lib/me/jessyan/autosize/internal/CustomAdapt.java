// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: only the members this SDK calls.
package me.jessyan.autosize.internal;

/** An activity or fragment that adapts to its own design size instead of the global one. */
public interface CustomAdapt {
    /** true: the screen width is matched to getSizeInDp(); false: the screen height. */
    boolean isBaseOnWidth();

    /** The design size, in dp, of the matched side. */
    float getSizeInDp();
}
