package rugby.flyer.cocole.lief.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A frame holding a SmartTable of rows of type T (columns come from T's table annotations). The
 * columns handler sees every column (with its index) each time data is set, to name and format
 * it; the size listener hears the frame's size changes.
 */
public class SmartTableFrame<T> extends FrameLayout {

    private final SmartTable<T> mTable;
    private Function2<? super Column<Object>, ? super Integer, Unit> mColumnsHandler;
    private Function2<? super Float, ? super Float, Unit> mViewSizeChange;

    public SmartTableFrame(Context context) {
        this(context, null);
    }

    public SmartTableFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTableFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTable = new SmartTable<>(context);
        addView(mTable, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SmartTable<T> getTable() {
        return mTable;
    }

    /** Sets the handler run on every column whenever data is set. */
    @SuppressWarnings("unchecked")
    public <C> void setColumnsHandler(Function2<? super Column<C>, ? super Integer, Unit> handler) {
        mColumnsHandler = (Function2<? super Column<Object>, ? super Integer, Unit>) (Function2<?, ?, ?>) handler;
        applyColumns();
    }

    /** Hears the frame's width and height in pixels whenever they change. */
    public void setViewSizeChange(Function2<? super Float, ? super Float, Unit> listener) {
        mViewSizeChange = listener;
        if (listener != null && getWidth() > 0) {
            listener.invoke((float) getWidth(), (float) getHeight());
        }
    }

    /** Runs extra set-up (configuration, grid format) on the table now. */
    public void setTableInitExtra(Function1<? super SmartTable<T>, Unit> init) {
        if (init != null) {
            init.invoke(mTable);
        }
    }

    /** Replaces the rows. */
    public void upTableData(List<T> data) {
        mTable.setData(data);
        applyColumns();
    }

    /** Adds rows at the end ({@code isFoot}) or at the start. */
    public void addTableData(List<T> data, boolean isFoot) {
        mTable.addData(data, isFoot);
        applyColumns();
    }

    @SuppressWarnings("unchecked")
    private void applyColumns() {
        if (mColumnsHandler == null) {
            return;
        }
        var tableData = mTable.getTableData();
        if (tableData == null || tableData.getColumns() == null) {
            return;
        }
        List<Column> columns = tableData.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            mColumnsHandler.invoke((Column<Object>) columns.get(i), i);
        }
        mTable.notifyDataChanged();
    }

    /** The table scrolls, not the frame: a refresh layout around the frame asks here. */
    @Override
    public boolean canScrollVertically(int direction) {
        return mTable.canScrollVertically(direction);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewSizeChange != null) {
            mViewSizeChange.invoke((float) w, (float) h);
        }
    }
}
