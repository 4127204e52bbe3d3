/*
 * Shows a paged list of records from the "/kkservingWoOrList" endpoint, ten per page, inside a
 * TwinklingRefreshLayout with a StateLayout for the loading, error and empty states. Every load
 * goes through getWorkOrderList, which sends the current pageIndex and routes the result to
 * handleList or to the error branch. handleList then goes to onDataFill or onEmpty. Each of these
 * branches on isFirstPage, so pageIndex must be set before the request is made: onFirstLoading and
 * doRefresh reset it to pageIndexPri, and doLoadMore increments it. Tapping a row opens
 * OnLineFragment, and the hand-over button opens MyIssueSendFragment, which can trigger a reload.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.DebouncingUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import java.util.regex.Matcher
import java.util.regex.Pattern
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.view.SevenPlayLoadingView
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.view.SevenPlaySinaRefreshView
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.OnLineFragment
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.EventNotify
import rugby.flyer.cocole.lief.utils.listview_adapter.CommonListviewAdapter
import rugby.flyer.cocole.lief.utils.listview_adapter.ListviewViewHolder
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * 我的问题反馈列表 - 问答列表
 */
class MyHistoryFragment: UnityFragment(),
    View.OnClickListener {

    /**
     * Title read from the arguments; it is shown in the nav bar and passed on to both screens this
     * fragment starts.
     */
    private var mTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the "mTitle" key written by newInstance; if there are no arguments or no such key,
        // the title stays empty.
        arguments?.run {
            mTitle = getString("mTitle", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.unity_main_my_history_fragment

    private var mLoading: StateLayout? = null

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null

    /**
     * Page number sent in the request; only pageIndexPri counts as the first page for
     * replace-versus-append and for which state view is shown.
     */
    private var pageIndex = pageIndexPri

    private var refreshLayout: TwinklingRefreshLayout? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        refreshLayout = view.findViewById(R.id.refreshLayout)

        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)

        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }

        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
            _mActivity,
            R.layout.unity_main_my_history_fragment_item_list,
            mutableListOf()
        ) {
            // Binds one row; the unReading badge is visible only when onReadNum() returns a
            // non-empty string, and the avatar call uses unity_service_icon_true when state is
            // "2", otherwise unity_service_icon_false.
            override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                viewHolder?.apply {
                    setText(R.id.orderNumTv, item?.orderNum?.trim())
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setText(R.id.unReading, item?.onReadNum())
                        ?.setVisible(R.id.unReading, (item?.onReadNum()?.isNotEmpty() == true))
                        ?.setImageByUrl(R.id.mUserAvatar,
                        item?.avatarImages ?: "",
                        if (item?.state == "2") R.mipmap.unity_service_icon_true else R.mipmap.unity_service_icon_false
                    )
                }
            }
        }

        mListView?.adapter = mListViewAdapter

        // Looks up the row's bean by position and hands it, with the tapped view, to enterMsg for
        // debouncing.
        mListView?.setOnItemClickListener { _, view, position, _ ->
            val item = mListViewAdapter?.getItem(position)
            enterMsg(item, view)
        }

        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }

        view.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
        }

        // Both the back control and the hand-over button are routed to onClick on this fragment.
        arrayOf(
            R.id.mNavBack, R.id.history_hand_over
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }

        // Sticky observation also delivers a "To_Refresh" event posted before this fragment
        // subscribed, reloading from the first page.
        EventNotify.getInstance()
            .with("To_Refresh")
            .observerSticky(this, true, Observer {
                doRefresh()
            })

        refreshLayout?.setHeaderView(
            SevenPlaySinaRefreshView(
                _mActivity
            )
        )
        refreshLayout?.setBottomView(
            SevenPlayLoadingView(
                _mActivity
            )
        )
        // Pull-down resets to the first page, and pull-up requests the next one.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)

                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)

                doLoadMore()
            }
        })

        onFirstLoading()
    }

    /**
     * Increments the page before the request; for example, after two load-mores the request sends
     * page=3.
     */
    private fun doLoadMore() {
        pageIndex += 1

        getWorkOrderList()
    }

    /**
     * Resetting pageIndex makes the response replace the adapter contents instead of appending to
     * them.
     */
    private fun doRefresh() {
        pageIndex = pageIndexPri

        getWorkOrderList()
    }

    /**
     * Returns an empty string for null, so the row text is never null.
     */
    private fun replaceBlank(str: String?): String {
        if (str == null) {
            return ""
        }
        // Every whitespace run, including spaces between words, is removed, so "a b\nc" becomes
        // "abc"; empty matches of \s* are replaced with nothing and have no effect.
        val p: Pattern = Pattern.compile("\\s*|\t|\r|\n")
        val m: Matcher = p.matcher(str)
        return m.replaceAll("")
    }

    /**
     * Debounced on the tapped view so that a double tap does not start two screens; a missing
     * work_id is passed as "".
     */
    private fun enterMsg(item: MyHistoryBean?, view: View) {
        if (DebouncingUtils.isValid(view)) {
            start(
                OnLineFragment.newInstance(
                    mTitle,
                    item?.work_id ?: ""
                )
            )
        }
    }

    /**
     * Shows the full-screen loader and disables both pull gestures until the first response
     * arrives. handleList or onEmpty turns them back on, and after a first-page error the
     * StateLayout retry action calls this method again.
     */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)

        getWorkOrderList()
    }

    private fun getWorkOrderList() {
        getScope {
            // Parses the response into MyHistoryListBean, with a page size of 10 and the current
            // pageIndex.
            doPost(
                "/kkservingWoOrList",
                listOf(
                    "pagesize" to 10,
                    "page" to pageIndex
                )
            )
                .forRequestFlow(
                    parse = ModelParse<MyHistoryListBean>(MyHistoryListBean::class.java)
                ) {
                    if (it.isSuccess) {
                        handleList(it.model)
                    } else {
                        // On a first-page failure, the error view shows the exception message, or
                        // the no-network string when there is none.
                        if (isFirstPage()) {
                            mLoading?.run {
                                setErrorText(
                                    it.e?.message ?: Unity.getContext().getString(
                                        R.string.unity_str_not_network
                                    )
                                )
                            }
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            // A failed later page ends the load-more animation and turns load-more
                            // off, and the rows already loaded stay in place.
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.setEnableLoadmore(false)
                        }
                    }
                }
        }
    }

    /**
     * A null response or an empty list is treated the same as the end of the data and goes to
     * onEmpty.
     */
    private fun handleList(response: MyHistoryListBean?) {
        if (!response?.list.isNullOrEmpty()) {

            mLoading?.showContent()

            onDataFill(response)

            // After a successful first page, both gestures are enabled again, since onFirstLoading
            // had turned them off.
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }

        } else {
            onEmpty()
        }
    }

    /**
     * The first page replaces the adapter's rows, and later pages append to them.
     */
    private fun onDataFill(response: MyHistoryListBean?) {
        if (isFirstPage()) {
            mListViewAdapter?.replace(response?.list ?: emptyList())
        } else {
            mListViewAdapter?.addAll(response?.list ?: emptyList())
        }
    }

    /**
     * On the first page, no data shows the empty view. On a later page it means there are no more
     * records, so load-more is disabled while pull-to-refresh stays available.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)

            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Compares against pageIndexPri, so the answer depends on the value pageIndex holds when the
     * response arrives.
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == pageIndexPri
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            // Opens the send screen, debounced, and sets its onNotify so that a callback from it
            // reloads this list from page one.
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    start(
                        MyIssueSendFragment
                            .newInstance(mTitle)
                            .apply {
                                onNotify = {
                                    // Reloads from the first page when the send screen
                                    // notifies back.
                                    doRefresh()
                                }
                            }
                    )
                }
            }
        }
    }

    companion object {

        /**
         * Number of the first page, used for every reset and for the isFirstPage check.
         */
        const val pageIndexPri = 1

        /**
         * Stores the title under "mTitle", the key that onCreate reads back.
         */
        fun newInstance(mTitle: String): MyHistoryFragment =
            MyHistoryFragment().apply {
                arguments = bundleOf(
                    "mTitle" to mTitle
                )
            }

    }

}
