/*
 * Shows one question fetched by id and lets the user vote it helpful or not helpful. The id
 * travels in the arguments bundle built by newInstance and is read in onCreate. onViewCreated
 * binds the views and shows the loading state, then onLazyInitView wires the clicks and starts the
 * first fetch. getInfo posts the id and parseData fills the title, HTML body and vote state. A
 * successful submit calls getInfo again, so the shown vote comes from the server's reply, and the
 * loading layout's retry action reuses getInfo too.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.json.JSONObject
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.htmltextview.HtmlFormatter
import rugby.flyer.cocole.lief.views.htmltextview.HtmlFormatterBuilder
import rugby.flyer.cocole.lief.views.htmltextview.HtmlHttpImageGetter
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class IssueDetailFragment: UnityFragment(), View.OnClickListener {
    private var mZone: View?= null
    private var mTitle: TextView? = null
    private var mDes: TextView? = null
    private var mHelpful: FrameLayout? = null
    private var mNoHelpful: FrameLayout? = null
    private var mLoading: StateLayout? = null

    /**
     * Stays empty when no argument was given, and is then still sent as question_id.
     */
    private var questionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun getLayoutId(): Int = R.layout.unity_issue_detail_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The helpful button ids are read from fields bound in onViewCreated, so this wiring
        // relies on that method having run first.
        intArrayOf(R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }

        mLoading?.mRetryAction = {
            getInfo()
        }

        getInfo()
    }

    /**
     * Shows loading on every call, so retries and refreshes after a vote reset the screen before
     * the reply arrives.
     */
    private fun getInfo() {
        this.mLoading?.showLoading()
        getScope {
            val request = doPost("/kkservingQuInfo", listOf(
                "question_id" to questionId
            ))
            request.forRequestFlowString {
                if (it.isSuccess) {
                    // showContent runs only after parsing succeeds; bad JSON or a missing "info"
                    // object falls through to the data-exception error.
                    try {
                        parseData(it.json)
                        mLoading?.showContent()
                    }catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(Unity.context.getString(R.string.unity_data_exception))
                        mLoading?.showError()
                    }
                }else {
                    // Prefers the failure's exception message and falls back to the no-network
                    // string.
                    mLoading?.setErrorTextEx(
                        it.e?.message ?: Unity.context.getString(R.string.unity_str_not_network)
                    )
                    mLoading?.showError()
                }
            }
        }
    }

    private fun parseData(response: String) {
        val jsonObject = JSONObject(response).getJSONObject("info")
        this.mTitle?.text = jsonObject.optString("title")
        val content = jsonObject.optString("content")
        // The content is treated as HTML, with images fetched over HTTP into mDes by
        // HtmlHttpImageGetter.
        this.mDes?.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(content).setImageGetter(HtmlHttpImageGetter(mDes!!, true)))
        val types = jsonObject.optString("types")
        // types "1" means already voted helpful: the other button is hidden, both are made
        // unclickable, helpful is marked selected and the zone is hidden. "2" mirrors this for not
        // helpful, and any other value leaves the layout's defaults.
        if(types == "1") {
            this.mNoHelpful?.visibility = View.GONE
            this.mNoHelpful?.isClickable = false
            this.mHelpful?.isClickable = false
            this.mHelpful?.isSelected = true
            this.mZone?.visibility = View.GONE
        }else if(types == "2") {
            this.mHelpful?.visibility = View.GONE
            this.mNoHelpful?.isClickable = false
            this.mHelpful?.isClickable = false
            this.mNoHelpful?.isSelected = true
            this.mZone?.visibility = View.GONE

        }
    }

    override fun onClick(v: View?) {
        // The tags "1" and "2" match the types values that parseData reads back after the refresh.
        when(v?.id) {
            R.id.mNavBack-> pop()
            R.id.main_helpful-> submit("1")
            R.id.mNoHelpful-> submit("2")
        }
    }

    private fun submit(tag: String) {
        getScope {
            val request = doPost("/kkservingQuInfoOperate", listOf(
                "question_id" to questionId,
                "types" to tag
            ))
            request.forRequestFlowString(_mActivity) {
                if (it.isSuccess) {
                    getInfo()
                }else {
                    // A failed vote only shows a toast and leaves the screen as it was.
                    ToastView.toastInfo(_mActivity, it.e?.message ?: tr(Unity.context.getString(R.string.unity_str_not_network)))
                }
            }
        }
    }

    companion object {
        /**
         * Stores the id under "questionId", the same key onCreate reads.
         */
        fun newInstance(questionId: String): IssueDetailFragment {
            val bundle = Bundle()
            bundle.putString("questionId", questionId)
            val issueDetailFragment = IssueDetailFragment()
            issueDetailFragment.arguments = bundle
            return issueDetailFragment
        }
    }

}
