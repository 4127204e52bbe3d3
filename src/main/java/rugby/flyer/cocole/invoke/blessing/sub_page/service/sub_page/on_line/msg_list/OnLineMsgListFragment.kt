/*
 * Displays an online chat conversation in a RecyclerView and leaves loading, local caching and
 * polling to a DataRepository, which reports back through the DataRepositoryCallback methods here.
 * onInitView binds the repository to this fragment before any request, and onNetRequest shows
 * cached rows and starts polling, or fetches history when the cache is empty. Results arrive as a
 * full load (chatList), rows prepended at the top (chatFormer) or rows appended at the end
 * (chatListLooper). Two OnLineMsgListHeaderTwo copies, one pinned above the list and one scrolling
 * as an adapter header, trade state on every scroll.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatAddBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.MultiElementListFragment
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider

class OnLineMsgListFragment : MultiElementListFragment<OnLineMsgBean,SupperItemProvider<OnLineMsgBean,RecyclerViewHolder>>(),DataRepositoryCallback {

    companion object{
        private const val TAG = "OnLineMsgListFragment"
        /**
         * Takes no arguments; the bundle is set empty, and work id and listeners are supplied
         * afterwards through the setters.
         */
        fun newInstance(): OnLineMsgListFragment {
            val args = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the chat info, work id, unfilled-height listener and work-order info; the public
     * setters below only forward into it.
     */
    private val mRepository = DataRepository()
    /**
     * The pinned header is added to mContent in onInitView, while the scrolling one becomes an
     * adapter header in addHeaderAndFooterInList; each stays null until then, so every use is
     * null-safe.
     */
    private var mHeaderFixTwo:OnLineMsgListHeaderTwo? = null
    private var mHeaderScrollTwo:OnLineMsgListHeaderTwo? = null

    /**
     * Must be assigned before onInitView, because the touch listener is built with whatever value
     * this holds at that moment.
     */
    var mHelper: PanelSwitchHelper? = null
    /**
     * Null until the repository has loaded chat info.
     */
    fun getChatInfo(): OnLineBean? = mRepository.info
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }
    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base list is configured with no divider and no load-more paging.
        mSuperBackPressedSupport = false
        addDividerItemDecoration = false
        enableLoadMore = false
        alwaysRefresh = true

    }
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.unity_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.unity_cs_line,R.color.unity_cs_line,R.color.unity_cs_line)
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderFixTwo?.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        // Only the top and sides get 16dp of padding, and clipToPadding false lets rows draw into
        // that padding while scrolling.
        mRecyclerView?.setPadding(SizeUtils.dp2px(16f),SizeUtils.dp2px(16f),SizeUtils.dp2px(16f),0)
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        // Passing null removes any item-child click handling from the adapter.
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        // Reports the empty space below the last row; with height 1000,
                        // paddingBottom 0 and the last row's bottom at 700, the listener gets 300,
                        // and the value turns negative once rows reach past the bottom.
                        val contentBottom = recyclerView.getChildAt(childCount - 1).bottom
                        val content = recyclerView.height - recyclerView.paddingBottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(content - contentBottom)
                    }
                }
            }
        })
        // The repository must know this fragment and callback before onUpData and later requests;
        // onUpData only fills the headers if info is already present.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }
    private fun exChanged(){
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        //可视范围内第一个item的view
        val firstVisibleItemView = layoutManager.findViewByPosition(firstVisiblePosition)
        val firstVisItemHeight = firstVisibleItemView?.height?:0
        //估算已滑出的距离：item高度*position，再减去该item的top
        val firstItemHideHeight = firstVisItemHeight * firstVisiblePosition - (firstVisibleItemView?.top?:0)
        // With row height 200 and header content height 80 the threshold is 120: at or past it the
        // pinned header copies the scrolling header's state, below it the reverse.
        if (firstItemHideHeight >= firstVisItemHeight - (mHeaderScrollTwo?.contentFraHeight()?:0)){
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        }else{
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }

    }
    fun scrollToBottom() {
        if (mRecyclerView?.layoutManager is LinearLayoutManager){
            // Adapter positions include header views, so 5 messages plus 1 header scroll to
            // position 5.
            val count = mData.size + (mAdapter?.headerLayoutCount?:0)
            if (count >0){
                (mRecyclerView?.layoutManager as LinearLayoutManager).scrollToPosition(count - 1)
            }
        }
    }
    /**
     * Resets paging to its first page and keeps load-more off before asking the repository for
     * history with true.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }
    private fun onRefreshNetRequest(){
        mRepository.getHistoryFromService(true)
    }
    override fun onNetRequest() {

        Log.d(TAG, "onNetRequest: ")
        // If reading the cache throws, history is fetched with false, as for an empty cache.
        try {
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()){
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                }else{
                    mRepository.getHistoryFromService(false)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    override fun addHeaderAndFooterInList() {
      super.addHeaderAndFooterInList()
        // Created here rather than in onInitView because the adapter's header list is built in
        // this hook.
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)
    }

    override fun listItemProviderList(): List<SupperItemProvider<OnLineMsgBean, RecyclerViewHolder>> {
        return listOf(UserMsgProvider(),UserMsgImgProvider(),ServiceMsgProvider(),ServiceMoreMsgProvider(),ServiceMsgImgProvider(),UserMsgVideoProvider(),ServiceMsgVideoProvider(),ServiceMsgEmjProvider())
    }

    override fun onDestroy() {
        // The repository receives the current rows before the base class tears down, and the
        // listener and helper references are then dropped.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null

    }
    fun setWorkId(workId:String){
        mRepository.workId = workId
    }
    fun onUpData(){
        if (mRepository.info != null){
            mHeaderScrollTwo?.upData(mRepository.info)
            mHeaderFixTwo?.upData(mRepository.info)
        }
    }

    fun addChatModel(list: List<ChatAddBean>?) {
        // addChatLs turns the added beans into list rows, which are appended before the list jumps
        // to the end.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }


    override fun getLastChat(): ChatListBean? {
        // Gives the repository the newest and oldest loaded messages, or null when the list is
        // empty.
        if (mData.isEmpty()) return null
        return mData[mData.size - 1].mChatModel
    }

    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData[0].mChatModel
    }
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        // An empty result ends the refresh through onEndUp instead of loading rows; the list
        // scrolls to the end either way.
        if (ls.isNotEmpty()){
            loadListDate(ls)
        }else{
            onEndUp()
        }
        scrollToBottom()
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        // With no rows yet, prepending is treated as a full load.
        if (mData.isEmpty()) {
            chatList(ls)
        }else{
            mAdapter?.addData(0,ls)
            // Keeps the previously first message in view: 10 new rows plus 1 header land it at
            // position 11, then the list eases up 32dp to reveal part of the new rows.
            mRecyclerView?.scrollToPosition(ls.size + (mAdapter?.headerLayoutCount?:0))
            mRecyclerView?.smoothScrollBy(0,-SizeUtils.dp2px(32f))
        }
        onEndUp()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        }else{
            // Checked before adding, so the list follows new messages only if it was already
            // scrolled to the end.
            val wasAtBottom:Boolean = mRecyclerView != null && mRecyclerView?.canScrollVertically(1) == false
            mAdapter?.addData(ls)
            if (wasAtBottom) scrollToBottom()
        }
    }

    override fun getChatListUnRead(): List<ChatListBean> {
        val  ls = mutableListOf<ChatListBean>()
        mData.forEach {
            // Collects only rows whose chat model passes both isOnUserId and isUnRead.
            if (it.mChatModel!=null&&it.mChatModel!!.isOnUserId()&&it.mChatModel!!.isUnRead()){
                ls.add(it.mChatModel!!)
            }
        }
        return ls
    }

    override fun refreshReadList(map: Map<String, String>) {
        // Each map entry scans every row, so the cost grows with map size times row count.
        map.forEach {
            mData.forEach { row->
                if (it.key == row.mChatModel?.chatId?:""){
                    row.mChatModel?.setRead("1")
                    row.mChatModel?.readContent = it.value
                    // Redraws the row at the model's uiPos, or position 0 when none is set.
                    mAdapter?.notifyItemChanged(row.mChatModel?.uiPos?:0)
                }
            }
        }
    }

    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

}
