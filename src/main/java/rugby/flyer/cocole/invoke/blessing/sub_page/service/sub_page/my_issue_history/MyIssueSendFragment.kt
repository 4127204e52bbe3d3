/*
 * Screen for sending an issue made of typed text plus optional pictures, posted to
 * "/kkservingWorkOrAdd". onInitView sets up the input filter and the picture panel and hooks up
 * the clicks; tapping history_hand_over shows mUpLoad and, when pictures are present, uploads them
 * first and passes their list to onUpLoadMsg. On success the page is replaced by an OnLineFragment
 * for the returned work id, and onNotify is called. onDestroy releases the callback and detaches
 * the panel.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.view_poss.MyIssueSendViewPanel
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.OnLineFragment
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

import com.google.gson.JsonParser

class MyIssueSendFragment : UnityFragment(), View.OnClickListener, NeoPossessHooker {
    private var mTitle: String = ""
    private var mIssuePicAre: NeoPossess? = null
    private var mViewHolder: MyIssueSendViewPanel? = null
    private var mInputEd: EditText? = null
    var mUpLoad: View? = null
    /**
     * Called after every successful send, whether or not the created order can be opened; set to
     * null in onDestroy.
     */
    var onNotify: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.unity_main_my_issue_send_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        this.mUpLoad = view.findViewById(R.id.mUpLoad)
        // Read from the key that newInstance writes; an empty string when the arguments or the key
        // are absent.
        this.mTitle = arguments?.getString("mTitle", "") ?: ""
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        this.mInputEd = view.findViewById<EditText>(R.id.mInputEd).apply {
            this?.filters = arrayOf<InputFilter>(CharFilter.wnrCharFilter())
        }

        // The panel is created only if the layout has this view; otherwise mViewHolder stays null
        // and every send goes out as text only.
        this.mIssuePicAre = view.findViewById<NeoPossess>(R.id.mIssuePicAre).apply {
            this?.apply {
                val panel = MyIssueSendViewPanel(_mActivity, this)
                this@MyIssueSendFragment.mViewHolder = panel
                this.addViewHolder(this@MyIssueSendFragment, panel)
            }
        }
        // Links the panel to this fragment; onDestroy passes null to undo this.
        this.mViewHolder?.setAttachFragment(this)

        intArrayOf(
            R.id.mNavBack, R.id.history_hand_over
        ).forEach {
            view.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }

            R.id.history_hand_over -> {
                this.mUpLoad?.setVisibility(View.VISIBLE)
                // Elvis binds tighter than the comparison, so a missing panel counts as 0
                // pictures. With pictures, the upload callback supplies the list for onUpLoadMsg,
                // and return stops the text-only send below.
                if (this.mViewHolder?.getImgSize() ?: 0 > 0) {
                    this.mViewHolder?.uploadImg {
                        this.onUpLoadMsg(it)
                    }
                    return
                }

                // With an empty list, "media" is sent as an empty string.
                this.onUpLoadMsg(emptyList())
            }

            else -> {}
        }
    }

    /**
     * Posts the text and the media list joined with the default ", " separator, so ["a", "b"] is
     * sent as "a, b".
     */
    private fun onUpLoadMsg(ls: List<String>) {
        val content = this.mInputEd?.text?.toString() ?: ""

        getScope {
            "/kkservingWorkOrAdd".doPost(
                listOf(
                    "content" to content,
                    "media" to ls.joinToString(),
                )

            ).forRequestFlowString {
                if (it.isSuccess()) {
                    ToastView.toastInfo(
                        _mActivity,
                        _mActivity.getString(R.string.unity_send_success).tr()
                    )
                    // Hides the progress view before the page is left.
                    this.mUpLoad?.setVisibility(View.GONE)
                    // Open the created work order; if the response has no id, close this page instead
                    try {
                        // Reads info.work_id as a number and turns it into text, so 42 becomes
                        // "42". A missing field or a wrong type throws, and the catch block below
                        // handles it.
                        val id = JsonParser().parse(it.json).asJsonObject.get("info").asJsonObject.get("work_id").asNumber.toString()
                        this.onNotify?.invoke()
                        // Opens the order page and removes this form from the back stack.
                        startWithPop(
                            OnLineFragment.newInstance(
                                Unity.getContext().getString(R.string.unity_m_on_line_issue).tr(),
                                id
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The listener hears of the successful send here too, though the order
                        // cannot be opened.
                        this.onNotify?.invoke()
                        // Closes the form because no order page can be opened.
                        pop()
                    }

                } else {
                    // Hiding the progress view on failure keeps the form usable for another try.
                    // The toast shows the error's message, or a no-network text when there is
                    // none.
                    this.mUpLoad?.setVisibility(View.GONE)
                    ToastView.toastInfo(_mActivity, it.e?.message
                        ?: _mActivity.getString(R.string.unity_str_not_network).tr())
                }
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        this.onNotify = null

        // Clears the panel's contents before the fragment link is removed.
        this.mViewHolder?.clear()

        this.mViewHolder?.setAttachFragment(null)

    }


    companion object {
        private val TAG = "MyIssueSendFragment"

        private const val maxPicItem = 3

        /**
         * Use this to create the page so that onInitView finds the title under "mTitle".
         */
        fun newInstance(mTitle: String): MyIssueSendFragment {

            return MyIssueSendFragment().apply {

                arguments = bundleOf(
                    "mTitle" to mTitle,
                )

            }
        }
    }
}
