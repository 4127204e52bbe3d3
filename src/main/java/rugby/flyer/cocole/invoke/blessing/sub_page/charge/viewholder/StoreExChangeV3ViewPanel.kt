/*
 * Shows a paged list of exchange records as a table inside a pull-to-refresh layout, with loading,
 * empty and error states. onFirstLoading, onRefreshing and onLoadMore each set pageIndex and call
 * onNetRequest, which posts the page number. A successful response goes to loadListDate, which
 * either replaces the table rows (first page), appends them (later pages) or hands off to onEmpty.
 * pageIndex is the shared state that decides which of these happens, and isFirstLoading keeps
 * onFirstLoading from requesting twice until a response arrives.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.easy_refresh_layout.EasyRefreshLayout
import rugby.flyer.cocole.extra.easy_refresh_layout.LoadModel
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeBean
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeBeanWrapper
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeOrderStatus
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeTab
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.view.OrderStatusDrawFormat
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.SmartTableFrame
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * Implements EasyEvent so the refresh layout's pull and load-more callbacks reach doRefresh and
 * doLoadMore through onRefreshing and onLoadMore.
 */
class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), EasyRefreshLayout.EasyEvent {
    companion object {
        /**
         * Page number of the first page; isFirstPage compares pageIndex against it.
         */
        const val pageIndexPri = 1
    }

    /**
     * Set by loadListDate after each successful response, then passed to the table by the next
     * doRefresh before its request goes out.
     */
    private var isEmpty = false
    /**
     * Called with submitName after every successful response, or with an empty string when the
     * model or its submitName is null.
     */
    var mApplyOrderText: ((String) -> Unit)? = null
    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: EasyRefreshLayout? = null
    private var pageIndex = pageIndexPri
    /**
     * Reused by drawContentGrid for every status cell, so drawing does not allocate a new Rect per
     * cell.
     */
    var mRect: Rect = Rect()
    /**
     * Cleared by onFirstLoading and set again by restFirstLoading when a response arrives, so at
     * most one first-load request is outstanding.
     */
    private var isFirstLoading = true
    override fun getLayoutId(): Int {
        return R.layout.unity_main_store_exchange_v3_content_view_holder
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)
        // The loading and empty layouts are registered here, before any showLoading or showEmpty
        // call can use them.
        mLoading?.setLoading(R.layout.unity_main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.unity_main_store_ex_change_v3_content_view_holder_empty)
        // The table is marked selected whenever it has no rows to show (start, error, empty first
        // page) and unselected once rows are loaded.
        mTable?.setSelected(true)
        iniTable()
        iniRefresh()
    }

    private fun iniRefresh() {
        // Load-more starts enabled; onEmpty switches it off and doRefresh turns it back on.
        refreshLayout?.setLoadMoreModel(LoadModel.COMMON_MODEL)
        refreshLayout?.addEasyEvent(this)
    }

    private fun iniTable() {
        // Every column the table builds passes through handColumn to get its title and, for the
        // status column, its draw format.
        mTable?.setColumnsHandler { column, _ ->
            column?.let { handColumn(it) }
        }
        mTable?.setViewSizeChange { w: Float, h: Float ->
            val px = w.toInt()
            val py = h.toInt()
        }
        mTable?.setTableInitExtra {
            it.config?.setFixedXSequence(true)
            it.config?.setTableGridFormat(object : BaseGridFormat() {
                // Horizontal grid lines are suppressed for all cells, so the status column's line
                // below is the only horizontal separator drawn.
                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                    return false
                }

                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    // Only the status column gets a top separator line
                    val column = cellInfo?.column
                    // Column id 5 is the status column. Cells whose top lies above zero are
                    // skipped.
                    if (column != null && 5 == column.id && (rect?.top ?: 0) >= 0) {
                        // Indexed assignment calls Rect.set(left, top, right, bottom). For
                        // example, top 120 and right 300 give a line from x 0 to x 300 at y 120,
                        // so the line runs from the canvas's left edge, not from the cell's left
                        // edge.
                        mRect[0, rect?.top ?: 0, rect?.right ?: 0] =
                            (rect?.top ?: 0) + SizeUtils.dp2px(1f)
                        paint?.color = ContextCompat.getColor(getMContext(), R.color.unity_cs_line)
                        paint?.style = Paint.Style.FILL
                        paint?.let {
                            canvas?.drawLine(
                                mRect.left * 1.0f,
                                mRect.top * 1.0f,
                                mRect.right * 1.0f,
                                mRect.top * 1.0f,
                                it
                            )
                        }
                    }
                }
            })
        }
    }

    private fun handColumn(column: Column<StoreExChangeOrderStatus>) {
        // Titles are looked up by column id, so a column's id must match what getColumnTitle
        // expects.
        column.columnName = StoreExChangeTab.getColumnTitle(column.id)
        if (5 == column.id) {
            column.drawFormat = OrderStatusDrawFormat()
        }
    }

    /**
     * 加载更多
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        // Advanced before the request; a failed later page moves it back.
        pageIndex++
        onNetRequest()
    }

    /**
     * 重新加载
     */
    private fun doRefresh() {
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        // Resets to the first page and re-enables load-more, which onEmpty may have switched off.
        pageIndex = pageIndexPri
        refreshLayout?.setLoadMoreModel(LoadModel.COMMON_MODEL)
        onNetRequest()
    }

    /**
     * 第一次加载
     */
    fun onFirstLoading() {
        // Returns early until a response has called restFirstLoading.
        if (!isFirstLoading) {
            return
        }
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    fun restFirstLoading() {
        isFirstLoading = true
    }

    private fun onNetRequest() {
        doPost(
            "/kktranPayList", listOf("page" to pageIndex)
        ).forRequest(
            parse = ModelParse(
                StoreExChangeBeanWrapper::class.java
            )
        ) {
            // Runs on success and failure alike, so the next onFirstLoading call requests page one
            // again.
            restFirstLoading()
            if (it.isSuccess()) {
                loadListDate(it.getModel()?.list)
                mApplyOrderText?.invoke(it.getModel()?.submitName ?: "")
            } else {
                // A failed first page replaces the table with the error layout. Later pages only
                // toast, so rows already shown stay visible, and the page is asked for again on
                // the next load-more.
                if (isFirstPage()) {
                    // Uses the exception message when there is one, otherwise the translated
                    // no-network string.
                    mLoading?.setMErrorText(it.e?.message ?: tr(Unity.getContext().getString(R.string.unity_str_not_network)))
                    mLoading?.showError()
                    mTable?.setSelected(true)
                    refreshLayout?.refreshComplete()
                } else {
                    mLoading?.showContent()
                    pageIndex--
                    refreshLayout?.loadMoreComplete()
                    ToastView.toastInfo(
                        Unity.getContext(),
                        it.e?.message ?: tr(Unity.getContext().getString(R.string.unity_str_not_network))
                    )
                }
            }
        }
    }

    private fun loadListDate(list: List<StoreExChangeBean>?) {
        mLoading?.showContent()
        // A null list and an empty list are treated the same way.
        if ((list?.isEmpty() == true) || list == null) {
            onEmpty()
            isEmpty = true
        } else {
            // Page one replaces all rows, so a refresh never keeps stale data. Later pages are
            // appended below the rows already shown.
            if (isFirstPage()) {
                val destList: MutableList<StoreExChangeTab> = ArrayList()
                for (item in list) {
                    destList.add(StoreExChangeTab.create(item))
                }
                mTable?.upTableData(destList)
                refreshLayout?.refreshComplete()
                isEmpty = false
                mTable?.setSelected(false)

            } else {
                val destList: MutableList<StoreExChangeTab> = ArrayList()
                for (item in list) {
                    destList.add(StoreExChangeTab.create(item))
                }
                mTable?.addTableData(destList, true)
                mTable?.setSelected(false)
                refreshLayout?.loadMoreComplete()
            }
        }
    }

    private fun onEmpty() {
        // An empty first page shows the empty layout. An empty later page leaves the loaded rows
        // on screen and only ends load-more.
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(Unity.getContext().getString(R.string.unity_july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.refreshComplete()
            // Once a page comes back empty, load-more is switched off until doRefresh switches it
            // back to COMMON_MODEL.
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        } else {
            refreshLayout?.loadMoreComplete()
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        }
    }

    private fun isFirstPage(): Boolean {
        // For example, after two load-mores pageIndex is 3, so this returns false and the next
        // successful response is appended.
        return pageIndex == pageIndexPri
    }

    override fun layoutParams(): FrameLayout.LayoutParams? {
        // Takes the parent's params and widens them so the panel fills its container in both
        // directions.
        val star = super.layoutParams()
        star.width = ViewGroup.LayoutParams.MATCH_PARENT
        star.height = ViewGroup.LayoutParams.MATCH_PARENT
        return star
    }


    /**
     * A pull-to-refresh always restarts from page one.
     */
    override fun onRefreshing() {
        doRefresh()
    }

    /**
     * Each load-more request asks for the page after pageIndex.
     */
    override fun onLoadMore() {
        doLoadMore()
    }


}
