/*
 * Wraps one inflated item view and offers chained setters that find a child by id and change it.
 * Every lookup goes through getView, which caches found children by id, so repeated setters on the
 * same id skip findViewById. Each setter does nothing when the id is not found or the view is of
 * the wrong kind. Each returns this, so calls can be chained inside convert.
 */
package rugby.flyer.cocole.lief.views.xview.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rugby.flyer.cocole.lief.utils.ImgExt;
import rugby.flyer.cocole.lief.utils.ImgLoaderCallback;

/** Holds one item view of a {@link CommAdapter}; its setters chain. */
public class XQuickViewHolder {

    private final View itemView;
    /**
     * Keyed by view id. Only views that were found are stored, so an id that is missing is
     * searched for again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public XQuickViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // The cast is unchecked. Asking for the wrong class fails with ClassCastException where
        // the caller assigns the result, not here.
        return (V) view;
    }

    public XQuickViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /** VISIBLE when true, GONE otherwise. */
    public XQuickViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /** Loads a network image into the image view. */
    public XQuickViewHolder setImgNet(int viewId, String url) {
        return setImgNet(viewId, url, null);
    }

    /** Loads a network image into the image view and reports the result. */
    public XQuickViewHolder setImgNet(int viewId, String url, ImgLoaderCallback callback) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            // The image view, url and callback go to ImgExt.netUrl. The two-argument form passes
            // null as the callback.
            ImgExt.netUrl((ImageView) view, url, callback);
        }
        return this;
    }

    public XQuickViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /** Click listener of the whole item. */
    public XQuickViewHolder setOnClickListener(View.OnClickListener listener) {
        // Unlike the id-based form, this sets the listener on the whole item view, which is never
        // null here.
        itemView.setOnClickListener(listener);
        return this;
    }
}
