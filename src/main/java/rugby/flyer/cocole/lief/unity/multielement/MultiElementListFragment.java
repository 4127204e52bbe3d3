/*
 * Builds the adapter for list pages whose rows have several layouts. createAdapter gives a
 * TheoryMultiElementAdapter a supplier over listItemProviderList() and the shared mData that
 * ListPageFragment fills. It then ties the adapter to this fragment and its lifecycle, and unties
 * it in onDestroy before the parent tears down.
 */
package rugby.flyer.cocole.lief.unity.multielement;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder;
import rugby.flyer.cocole.lief.unity.multielement.adapter.MultiElementItemEntity;
import rugby.flyer.cocole.lief.unity.multielement.adapter.TheoryMultiElementAdapter;
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider;
import rugby.flyer.cocole.lief.unity.sole.ListPageFragment;

/**
 * A list page whose rows come in several types, one provider per type
 * ({@link #listItemProviderList()}); each item's itemType picks its provider.
 */
public abstract class MultiElementListFragment<T extends MultiElementItemEntity,
        P extends SupperItemProvider<T, RecyclerViewHolder>>
        extends ListPageFragment<T, TheoryMultiElementAdapter<T, P>> {

    /** Whether rows are separated by a thin divider. */
    protected boolean addDividerItemDecoration = true;

    /**
     * The adapter's supplier wraps whatever this returns in a new ArrayList, so the adapter never
     * holds the returned list itself.
     */
    public abstract List<P> listItemProviderList();

    @Override
    protected TheoryMultiElementAdapter<T, P> createAdapter() {
        // The trailing braces make an anonymous subclass of the adapter.
        TheoryMultiElementAdapter<T, P> adapter = new TheoryMultiElementAdapter<T, P>(
                () -> new ArrayList<>(listItemProviderList()), mData) {
        };
        adapter.attachFragment(this);
        adapter.addLifecycleOwner(this);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration addItemDecoration() {
        // Returning null makes ListPageFragment add no decoration at all.
        if (!addDividerItemDecoration) {
            return null;
        }
        return new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
    }

    @Override
    public void onDestroy() {
        // mAdapter is only set once the view has been initialised, so a fragment destroyed before
        // that skips the detach.
        if (mAdapter != null) {
            mAdapter.detachFragment();
        }
        super.onDestroy();
    }
}
