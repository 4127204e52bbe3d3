/*
 * Keeps a typed list of items and builds each row from one layout. getView inflates a new view on
 * every call, stores a fresh XQuickViewHolder as the view's tag and passes the holder, item and
 * position to the subclass's convert. The adapter owns the list. replaceAll and addAll change it
 * in place and then call notifyDataSetChanged. Code that edits the list it got from getData must
 * notify on its own.
 */
package rugby.flyer.cocole.lief.views.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An {@link XBaseAdapter} over a list of items, one item layout each, bound by
 * {@link #convert(XQuickViewHolder, Object, int)}.
 */
public abstract class CommAdapter<T> extends XBaseAdapter {

    protected final Context mContext;
    protected final int mLayoutId;
    /**
     * Final so the list handed out by getData stays the same object while replaceAll and addAll
     * edit it in place.
     */
    protected final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        // Positions out of range give null instead of throwing. With 3 items, getItem(3) and
        // getItem(-1) are both null, and convert then receives a null item.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        XQuickViewHolder holder = new XQuickViewHolder(view);
        view.setTag(holder);
        convert(holder, getItem(position), position);
        return view;
    }

    /** Replaces every item and redraws. */
    public void replaceAll(Collection<? extends T> items) {
        mData.clear();
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Same as {@link #replaceAll(Collection)}. */
    public void changeAll(Collection<? extends T> items) {
        replaceAll(items);
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }
}
