/*
 * Works out per-cell offsets for a RecyclerView grid. Column and row come from the
 * GridLayoutManager's span lookup when one is attached, and otherwise from the position and the
 * configured column count. The spacing is then split so that every column loses the same width.
 */
package rugby.flyer.cocole.lief.utils.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid of {@code spanCount} columns; with
 * {@code includeEdge} the outer edges get the same spacing. Full-span rows (headers and footers
 * of a BRVAH adapter) get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        // A span count below 1 is raised to 1, so the divisions below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view that is being removed or is not yet bound has no adapter position and gets no
        // offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column;
        int index;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            int spans = ((GridLayoutManager) lm).getSpanCount();
            // An item that fills every span of its row gets no spacing.
            if (lookup.getSpanSize(position) >= spans) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            column = lookup.getSpanIndex(position, spans);
            index = lookup.getSpanGroupIndex(position, spans);
        } else {
            column = position % spanCount;
            index = position / spanCount;
        }
        if (includeEdge) {
            // Example with spacing 30 and 3 columns: column 0 gets left 30 and right 10, column 1
            // gets 20 and 20, column 2 gets 10 and 30. Each cell loses 40, and every gap adds up
            // to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets top spacing; each row adds spacing below, so rows sit one
            // spacing apart.
            if (index == 0) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Same example without edges: column 0 gets 0 and 20, column 1 gets 10 and 10, column
            // 2 gets 20 and 0. The inner gaps still add up to 30 and the outer edges get none.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (index > 0) {
                outRect.top = spacing;
            }
        }
    }
}
