/*
 * A list page with a single row layout. createAdapter builds a SimpleAdapter over the shared mData
 * with the layout from getItemLayout, and the adapter calls back into convertItem to bind each
 * row. Because SimpleAdapter implements BRVAH's LoadMoreModule, ListPageFragment finds a load-more
 * module to drive paging.
 */
package rugby.flyer.cocole.lief.unity.sole;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder;

/**
 * A list page with one row layout ({@link #getItemLayout()}) bound by
 * {@link #convertItem(RecyclerViewHolder, Object)}.
 */
public abstract class SimpleListFragment<T>
        extends ListPageFragment<T, BaseQuickAdapter<T, RecyclerViewHolder>> {

    public abstract int getItemLayout();

    protected abstract void convertItem(RecyclerViewHolder holder, T item);

    @Override
    protected BaseQuickAdapter<T, RecyclerViewHolder> createAdapter() {
        // getItemLayout is read once, when the adapter is built.
        return new SimpleAdapter<>(this, getItemLayout(), mData);
    }

    /** The page's adapter: rows of one layout, with load-more. */
    static class SimpleAdapter<T> extends BaseQuickAdapter<T, RecyclerViewHolder>
            implements LoadMoreModule {

        /**
         * Rows are bound by the fragment that built this adapter.
         */
        private final SimpleListFragment<T> fragment;

        SimpleAdapter(SimpleListFragment<T> fragment, int layoutResId, List<T> data) {
            super(layoutResId, data);
            this.fragment = fragment;
        }

        @Override
        protected void convert(@NonNull RecyclerViewHolder holder, T item) {
            fragment.convertItem(holder, item);
        }

        @NonNull
        @Override
        protected RecyclerViewHolder createBaseViewHolder(@NonNull View view) {
            // Overriding this makes every row a RecyclerViewHolder, matching the adapter's holder
            // type parameter.
            return new RecyclerViewHolder(view);
        }
    }
}
