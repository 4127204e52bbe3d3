/*
 * Base ListView adapter; subclasses supply convert. getView inflates a row once, finds its
 * ListviewViewHolder through the row's tag when the row is recycled, and passes holder, item and
 * position to convert. The backing list is held by reference, and replace and addAll change it and
 * then notify the list.
 */
package rugby.flyer.cocole.lief.utils.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * A ListView adapter over the given list (kept, not copied: changes to it show after
 * notifyDataSetChanged), one row layout for every item, bound by
 * {@link #convert(ListviewViewHolder, Object, int)}.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final int mLayoutId;
    protected final List<T> mData;

    public CommonListviewAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        // A null list becomes an empty one, so getCount and the mutators never see null.
        this.mData = data != null ? data : new java.util.ArrayList<>();
    }

    public abstract void convert(ListviewViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range gives null instead of throwing, so convert may receive a null
        // item.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder holder;
        // A recycled view is reused only when its tag holds a holder; any other view is replaced
        // by a freshly inflated row. The holder's constructor stores itself in that tag.
        if (convertView == null || !(convertView.getTag() instanceof ListviewViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ListviewViewHolder(convertView);
        } else {
            holder = (ListviewViewHolder) convertView.getTag();
        }
        // The position is updated before convert, so listeners set up in convert can read the
        // row's current position.
        holder.setPosition(position);
        convert(holder, getItem(position), position);
        return convertView;
    }

    public List<T> getData() {
        return mData;
    }

    /** Replaces every row. */
    public void replace(Collection<? extends T> items) {
        // Clearing also empties the caller's list, because the adapter holds that list and not a
        // copy.
        mData.clear();
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Appends rows. */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }
}
