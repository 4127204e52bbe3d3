package rugby.flyer.cocole.lief.views.possess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that holds a stack of panels ({@link NeoPossessSlice}); the last added piece is on top.
 */
public class NeoPossess extends FrameLayout {

    public NeoPossess(Context context) {
        super(context);
    }

    public NeoPossess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeoPossess(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds the slice as a root panel of this frame, owned by the hooker. */
    public void addViewHolder(NeoPossessHooker hooker, NeoPossessSlice slice) {
        slice.addToParent(hooker);
    }

    /** The top panel's content view, or null when the frame holds none. */
    public NeoPossessPiece getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof NeoPossessPiece) {
                return (NeoPossessPiece) child;
            }
        }
        return null;
    }
}
