package rugby.flyer.cocole.lief.views.possess;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Owner of a stack of panels ({@link NeoPossessSlice}). Activities, fragments, popups and panels
 * themselves act as hookers; every member has a default so an owner overrides only what it needs.
 * {@link #removeAllFromParent()} is what a panel calls on its owner when the whole stack should
 * close (an activity typically finishes there).
 */
public interface NeoPossessHooker extends LifecycleEventObserver {

    /** Pushes a panel above the given piece. Owners that are no panel ignore it. */
    default void addToParent(NeoPossessPiece piece) {
    }

    /** Attaches a panel to the given owner. Owners that are no panel ignore it. */
    default void addToParent(NeoPossessHooker hooker) {
    }

    /** Removes the owner's top panel; nothing for owners that are no panel. */
    default void removeFromParent() {
    }

    /** Closes the whole stack. */
    default void removeAllFromParent() {
    }

    /** Called when the owner's panel becomes the visible one again. */
    default void onReViews() {
    }

    @Override
    default void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    }
}
