package rugby.flyer.cocole.lief.unity.multielement.theory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder;
import rugby.flyer.cocole.lief.unity.multielement.adapter.MultiElementItemEntity;

/**
 * One row type of a {@link SupperProviderDiversityAdapter}: its view type, its layout and how an
 * item is bound to it, plus the row and child click hooks. Rows are created as
 * {@link RecyclerViewHolder}s.
 */
public abstract class SupperItemProvider<T extends MultiElementItemEntity, VH extends BaseViewHolder> {

    private Context context;
    private SupperProviderDiversityAdapter<T, VH> adapter;
    private final List<Integer> childClickViewIds = new ArrayList<>();
    private final List<Integer> childLongClickViewIds = new ArrayList<>();

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(VH helper, T item);

    /** Partial rebind with payloads; binds the whole row by default. */
    public void convert(VH helper, T item, List<?> payloads) {
        convert(helper, item);
    }

    public void setAdapter(SupperProviderDiversityAdapter<T, VH> adapter) {
        this.adapter = adapter;
    }

    public SupperProviderDiversityAdapter<T, VH> getAdapter() {
        return adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return (VH) new RecyclerViewHolder(view);
    }

    /** Called once after a row of this type is created. */
    public void onViewHolderCreated(@NonNull VH viewHolder, int viewType) {
    }

    public void onViewAttachedToWindow(@NonNull VH holder) {
    }

    public void onViewDetachedFromWindow(@NonNull VH holder) {
    }

    /** A tap on the row; position is the data index. */
    public void onClick(@NonNull VH helper, @NonNull View view, T data, int position) {
    }

    public boolean onLongClick(@NonNull VH helper, @NonNull View view, T data, int position) {
        return false;
    }

    /** A tap on one of the registered child views ({@link #addChildClickViewIds}). */
    public void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        return false;
    }

    public void addChildClickViewIds(int... ids) {
        for (int id : ids) {
            childClickViewIds.add(id);
        }
    }

    public List<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) {
            childLongClickViewIds.add(id);
        }
    }

    public List<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }
}
