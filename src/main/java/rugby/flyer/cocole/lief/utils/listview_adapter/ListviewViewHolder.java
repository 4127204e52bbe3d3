/*
 * Caches one row's child views by id, so binding a recycled row again skips findViewById. Its
 * chained setters skip ids that are missing from the row or belong to the wrong kind of view. The
 * holder stores itself in the row view's tag, and that tag is how the adapter finds it again when
 * the row is reused.
 */
package rugby.flyer.cocole.lief.utils.listview_adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rugby.flyer.cocole.lief.utils.ImgExt;

/** Holds one row view of a {@link CommonListviewAdapter}; its setters chain. */
public class ListviewViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mPosition;

    public ListviewViewHolder(View convertView) {
        this.mConvertView = convertView;
        // This tag is what CommonListviewAdapter.getView checks to decide whether a recycled row
        // can be reused with this holder.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Package-private; the adapter sets it on each bind.
     */
    void setPosition(int position) {
        mPosition = position;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A lookup that finds nothing is not cached, so a missing id is searched again on every
        // call. The cast is unchecked, so asking for the wrong view type fails only where the
        // caller uses the result.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (V) view;
    }

    public ListviewViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        // A view that is not a TextView is left as it is, and the chain goes on.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /** VISIBLE when true, GONE otherwise. */
    public ListviewViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ListviewViewHolder setBgResource(int viewId, int backgroundRes) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundResource(backgroundRes);
        }
        return this;
    }

    /** Loads a network image into the image view. */
    public ListviewViewHolder setImageByUrl(int viewId, String url) {
        // A placeholder of 0 means none, so a blank URL then clears the image.
        return setImageByUrl(viewId, url, 0);
    }

    /** Loads a network image, showing the placeholder while it loads, when it fails or is blank. */
    public ListviewViewHolder setImageByUrl(int viewId, String url, int placeholderRes) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            // No load callback is passed, so a failed load shows only as the placeholder.
            ImgExt.netUrl((ImageView) view, url, null, placeholderRes);
        }
        return this;
    }
}
