/*
 * Shows a popup list of issue titles that match a search text, fetched by posting that text to the
 * search endpoint once the view is built. The text must be set before initView runs, because that
 * is when the request is sent. A failed request or an empty result removes the panel without
 * calling the listener. Picking a row passes its bean to the listener, and tapping the outer zone
 * passes null; both then remove the panel.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean.IssueSearchBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean.IssueSearchListBean
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.utils.doPost

class IssueSearchPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView),
    AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Gets the chosen bean, or null when the panel is dismissed from the outer zone.
     */
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null
    fun setItemClickListener(itemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = itemClickListener
        return this
    }

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null

    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

    private var mSearchText: String = ""
    fun setSearchText(text: String): IssueSearchPanel {
        this.mSearchText = text
        return this
    }

    override fun initView() {
        // Keeps the parent from intercepting touch events meant for this panel.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)

        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)

        // Each row shows the bean's toString, which is its title, in the mIconText view of the
        // item layout.
        mAdapter = ArrayAdapter<IssueSearchBean>(mContext, R.layout.unity_main_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this

        mContentView?.findViewById<View?>(R.id.mZone)?.setOnClickListener(this)

        // The request goes out with whatever mSearchText holds at this moment; later calls to
        // setSearchText do not search again.
        getSearch()
    }

    private fun getSearch() {
        mLoading?.showLoading()
        doPost("/kkservingQuSearch", listOf("search" to mSearchText)).forRequest(
            parse = ModelParse(IssueSearchListBean::class.java)
        ) { data ->
            if (data.isSuccess()) {
                // A missing model or a null list is treated as an empty list.
                val list = data.model?.list ?: emptyList<IssueSearchBean>()
                // No results: close the panel instead of showing an empty list
                if (list.isEmpty()) {
                    removeFromParent()
                } else {
                    mLoading?.showContent()
                    mAdapter?.addAll(list)
                }
            } else {
                // A failed request also closes the panel, and the listener is not called.
                removeFromParent()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_main_issue_search_pop
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position comes from the clicked row, so it indexes an item that addAll placed in the
        // adapter.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // The panel fills its parent in both directions and is anchored to the top.
        return super.layoutParams().apply {
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
            this.gravity = Gravity.TOP
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping outside the list dismisses the panel with no selection
            R.id.mZone -> {
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }
}
