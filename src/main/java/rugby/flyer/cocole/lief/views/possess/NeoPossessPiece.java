package rugby.flyer.cocole.lief.views.possess;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content view of one panel in a {@link NeoPossess} stack. It holds the panel's inflated
 * layout, the panel that owns it ({@link #mCurrentProxy}) and the piece it was pushed above
 * ({@link #mPreView}, null for a root panel).
 */
public class NeoPossessPiece extends FrameLayout {

    public NeoPossessPiece mPreView;
    public NeoPossessSlice mCurrentProxy;

    public NeoPossessPiece(Context context) {
        super(context);
    }

    public NeoPossessPiece(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
