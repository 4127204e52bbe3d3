/*
 * Base for adapters. Subclasses supply an item count and a view for each position, and
 * notifyDataSetChanged tells every observer registered through the shared DataSetObservable to
 * refresh.
 */
package rugby.flyer.cocole.lief.views.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * DataSetObservable throws on a null or already-registered observer, and on unregistering one
     * it does not hold; both methods catch this and only print the stack trace.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
