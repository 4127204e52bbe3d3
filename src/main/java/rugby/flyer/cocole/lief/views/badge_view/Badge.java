package rugby.flyer.cocole.lief.views.badge_view;

import android.view.View;

/** A number badge drawn over a target view; its setters chain. */
public interface Badge {

    /** The number shown; 0 hides the badge, a negative number shows a plain dot. */
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isDpValue);

    /** Offset of the badge from the target's corner chosen by the gravity. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextColor(int color);

    /** Shows the badge over the target view. */
    Badge bindTarget(View targetView);

    View getTargetView();

    /** Removes the badge. */
    void hide(boolean animate);
}
