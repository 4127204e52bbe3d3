package rugby.flyer.cocole.album.utils.videolist.visibility.items;

import android.view.View;

/**
 * A list row that can play while it is the active (most visible) row.
 */
public interface ListItem {

    /** Called when this row becomes the active one. */
    void setActive(View newActiveView, int newActiveViewPosition);

    /** Called when this row stops being the active one. */
    void deactivate(View currentView, int position);
}
