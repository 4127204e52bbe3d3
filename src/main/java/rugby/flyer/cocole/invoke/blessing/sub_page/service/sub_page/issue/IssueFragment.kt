/*
 * Shows the question list and a search box. onCreate reads the title argument, onInitView wires
 * the list, the keyboard search action and the two buttons, and lazyInit loads the list. The load
 * moves the StateLayout through its loading, empty, content and error states. A search opens an
 * IssueSearchPanel inside mSearchPossess and remembers it in mSearchPanel, so the back key closes
 * that panel before leaving the page. A question from either source goes through openDetail, which
 * ignores a missing id.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.blankj.utilcode.util.DebouncingUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean.IssueBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean.IssueBeanList
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.listview_adapter.CommonListviewAdapter
import rugby.flyer.cocole.lief.utils.listview_adapter.ListviewViewHolder
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * FAQ: the common questions (/kkservingQuList) and a search box. A search shows its matches in
 * an IssueSearchPanel over the list; a question, from the list or the search, opens its answer
 * in IssueDetailFragment.
 */
class IssueFragment : UnityFragment(), View.OnClickListener, NeoPossessHooker {

    /**
     * The title shown on the back button. It comes from the "mTitle" argument and is empty when
     * that is missing.
     */
    private var mTitle: String = ""
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mSearchEd: EditText? = null
    private var mSearchPossess: NeoPossess? = null
    private var mSearchPanel: IssueSearchPanel? = null
    private var mAdapter: CommonListviewAdapter<IssueBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This key has to match the one written in newInstance.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getLayoutId(): Int = R.layout.unity_main_issue_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mSearchEd = view.findViewById(R.id.mSearchEd)
        mSearchPossess = view.findViewById(R.id.mSearchPossess)
        mLoading?.setNoBackground(true)

        // The adapter starts with an empty list; rows only arrive through replace after a
        // successful load.
        mAdapter = object : CommonListviewAdapter<IssueBean>(
            _mActivity,
            R.layout.unity_main_issue_fragment_list_item,
            mutableListOf()
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: IssueBean?, position: Int) {
                // The description line is hidden when it is null or empty, so those rows show only
                // their title.
                viewHolder?.setText(R.id.mTitle, item?.title)
                    ?.setText(R.id.mDes, item?.description)
                    ?.setVisible(R.id.mDes, item?.description?.isNotEmpty() == true)
            }
        }
        mListView?.adapter = mAdapter
        mListView?.setOnItemClickListener { _, v, position, _ ->
            val item = mAdapter?.getItem(position) ?: return@setOnItemClickListener
            // The click is debounced, so a double tap on a row opens one detail page, not two.
            if (DebouncingUtils.isValid(v)) openDetail(item.question_id)
        }

        // Only the keyboard's search action is consumed (true). Other actions return false and
        // keep their default handling.
        mSearchEd?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
                true
            } else {
                false
            }
        }
        // Both buttons share onClick, which tells them apart by view id.
        intArrayOf(R.id.mNavBack, R.id.mSearchBtn).forEach {
            view.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        // The retry action is set before the first request, so the error state's retry runs this
        // same load again.
        mLoading?.mRetryAction = { getIssueList() }
        getIssueList()
    }

    private fun getIssueList() {
        // Each call, retries included, first shows the loading state.
        mLoading?.showLoading()
        getScope {
            doPost("/kkservingQuList")
                .forRequestFlow(parse = ModelParse(IssueBeanList::class.java)) {
                    if (it.isSuccess) {
                        // A null model or list counts as empty, so the empty state shows instead
                        // of a blank list.
                        val list = it.model?.list.orEmpty()
                        mAdapter?.replace(list)
                        if (list.isEmpty()) mLoading?.showEmpty() else mLoading?.showContent()
                    } else {
                        // Falls back to the no-network string when the error has no message.
                        mLoading?.setErrorTextEx(
                            it.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network)
                        )
                        mLoading?.showError()
                    }
                }
        }
    }

    private fun doSearch() {
        // The text is trimmed, so a blank search does nothing and leaves the keyboard open.
        val text = mSearchEd?.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        hideSoftInput()
        val possess = mSearchPossess ?: return
        // One search at a time: a new one replaces the open panel.
        mSearchPanel?.removeFromParent()
        val panel = IssueSearchPanel(_mActivity, possess)
            .setSearchText(text)
            .setItemClickListener { bean ->
                mSearchPanel = null
                if (bean != null) openDetail(bean.question_id)
            }
        mSearchPanel = panel
        possess.addViewHolder(this, panel)
    }

    private fun openDetail(questionId: String?) {
        // A null or empty question id opens nothing.
        if (questionId.isNullOrEmpty()) return
        start(IssueDetailFragment.newInstance(questionId))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.mSearchBtn -> doSearch()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val panel = mSearchPanel
        // A panel that is no longer attached is skipped, and back falls through to pop.
        if (panel != null && panel.isAttached) {
            panel.removeFromParent()
            mSearchPanel = null
            return true
        }
        pop()
        // Back is consumed either way, since this fragment pops itself.
        return true
    }

    companion object {
        fun newInstance(title: String): IssueFragment =
            IssueFragment().apply {
                // The title goes under "mTitle", the key that onCreate reads.
                arguments = bundleOf("mTitle" to title)
            }
    }
}
