/*
 * Runs the online chat screen for one work order. The title and work id come from the arguments,
 * and the id is handed to an embedded message-list fragment, which fetches the chat info. The list
 * reports back through onSuccess and onError, registered as its ServiceWorkOrderChatInfo, which
 * switch the loading layout and set the input controls from the order's state. Text, emoji, image
 * and video input all end in chatAdd, which posts the content and appends the returned entries to
 * the list. A PanelSwitchHelper coordinates the keyboard and the emoji panel, and a service-state
 * toggle posts the new state and fetches the chat info again.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.view.FileImageView
import rugby.flyer.cocole.extra.view.FileImageViewCallback
import rugby.flyer.cocole.extra.view.FileVideoView
import rugby.flyer.cocole.extra.view.FileVideoViewCallBack
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.IssueFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.EventNotify
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class OnLineFragment : UnityFragment(), View.OnClickListener, OnEmojiClickListener,
    OnEmojiBackspaceClickListener, UnfilledHeight, ServiceWorkOrderChatInfo {

    private var mTitle = ""
    private var workId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before any view exists, so the work id reaches the list before
        // its first fetch; a missing key gives an empty string.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        mMsgList.setWorkId(workId)
    }

    private var mChatOver: View? = null
    private var mChatFrame: View? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    var mUploadLay: View? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null
    private var mInputEd: EditText? = null
    private var emjIcon: View? = null
    private var sendMsg: View? = null
    private var mLoading: StateLayout? = null
    /**
     * Created together with this fragment so onCreate can pass it the work id; it is attached
     * under listMsg only on the first onSuccess.
     */
    val mMsgList = OnLineMsgListFragment.newInstance()
    /**
     * Guards loadRootFragment, since onSuccess runs again after a retry or a state toggle and must
     * not attach the list twice.
     */
    private var isMsgListLoaded = false

    override fun getLayoutId(): Int {
        return R.layout.unity_main_on_line_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        view.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
        }
        intArrayOf(
            R.id.mNavBack,
            R.id.issue_title,
            R.id.july_service_go_on,
            R.id.july_end_up_service,
            R.id.sendMsg
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }
        // The helper has to be built before it is shared with the list, which gets it together
        // with the two callback interfaces.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)
        // The lambda returns false, so the send action is left unconsumed and the editor's default
        // handling still runs after sending.
        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            return@setOnEditorActionListener false
        }
        mUpLoadVideo?.setAttachFragment(this)
        mUpLoadImg?.setAttachFragment(this)
        // Both upload callbacks show the overlay while a file uploads. Only the first returned
        // entry is posted, with content type "1" for images and "2" for videos; text uses "0".
        mUpLoadImg?.setCallBack(object : FileImageViewCallback {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: MutableList<String>) {
                if (ls.isNotEmpty()) {
                    // The overlay stays up until chatAdd's reply hides it.
                    chatAdd("1", ls[0])
                } else mUploadLay?.visibility = View.GONE // the upload failed: nothing to send
            }

        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: MutableList<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd("2", ls[0])
                } else mUploadLay?.visibility = View.GONE
            }


        })
    }

    private fun onCreatePanelSwitchHelper() {
        // Returns early when a helper already exists, so a repeated onInitView keeps the first
        // helper and its listeners.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                onFocusChange { _, hasFocus ->
                    if (hasFocus) mMsgList.scrollToBottom()
                }
            }
            .addViewClickListener {
                onClickBefore { v ->
                    if (v?.id == emjIcon?.id) mMsgList.scrollToBottom()
                }
            }
            .addKeyboardStateListener {
                // When the keyboard appears, the emoji view is torn down and released; it is built
                // again only when its panel gets a height.
                onKeyboardChange { visible, _ ->
                    if (visible) {
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                onKeyboard {
                    emjIcon?.isSelected = false
                }
                onNone {
                    emjIcon?.isSelected = false
                }
                // The emoji icon counts as selected only while the shown panel is the one bound to
                // it.
                onPanel { panelView ->
                    emjIcon?.let {
                        it.isSelected = panelView?.bindingTriggerViewId == it.id
                    }
                }
                onPanelSizeChange { panelView, _, _, _, _, pHeight ->
                    if (panelView?.bindingTriggerViewId == emjIcon?.id && panelView is PanelView) {
                        // With a positive height, the frame is sized to the panel and the emoji
                        // view is set up without an EditText, so onEmojiClick inserts the emoji.
                        // Recent and search emoji are turned off. A height of zero or less tears
                        // the view down.
                        if (pHeight > 0) {
                            val emojiViewFrame: View =
                                panelView.findViewById(R.id.emojiViewFrame)
                            val layoutParams = emojiViewFrame.layoutParams
                            layoutParams.height = pHeight
                            emojiViewFrame.layoutParams = layoutParams
                            emojiView = panelView.findViewById(R.id.emojiView)
                            emojiView?.setUp(
                                rootView = emojiViewFrame,
                                onEmojiClickListener = this@OnLineFragment,
                                onEmojiBackspaceClickListener = this@OnLineFragment,
                                editText = null,
                                theming = EmojiTheming.from(_mActivity),
                                recentEmoji = NoRecentEmoji,
                                searchEmoji = NoSearchEmoji
                            )
                        } else {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // Scrolls the content by the lambda's argument minus unfilledHeight; with 600 and
                // an unfilled height of 200, the list moves 400.
                getScrollDistance { viewId ->
                    viewId - unfilledHeight
                }
                getScrollViewId {
                    R.id.listMsg
                }
            }
            .build()
    }

    override fun lazyInit() {
        super.lazyInit()
        // The retry action is set before the first fetch, so the error layout's retry runs the
        // same loading path.
        mLoading?.mRetryAction = {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    /**
     * Shows the loading state and hands off; the list's answer arrives in onSuccess or onError.
     */
    private fun getServiceWorkOrderChatInfo() {
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both buttons call the same method, and the state that is sent depends on the loaded
            // chat info, not on which button was tapped. isServiceChange is set at once, whether
            // or not the request succeeds.
            R.id.july_service_go_on, R.id.july_end_up_service -> {
                upDataService()
                isServiceChange = true
            }
            R.id.sendMsg -> {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            R.id.mNavBack -> {
                pop()
            }
            R.id.issue_title -> {
                // Taps within 2000 ms, keyed by the view id, are dropped so repeated taps do not
                // open several IssueFragments.
                if (!DebouncingUtils.isValid("OnLineFragment-${v.id}", 2000L)) return
                start(IssueFragment.newInstance(Unity.getContext().getString(R.string.unity_issue_title)))
            }
        }
    }

    /**
     * Empty text is ignored. The field is cleared and the keyboard hidden before the request, so
     * the text is gone even if posting fails.
     */
    private fun sendTxtMsg() {
        val s = (mInputEd?.text ?: "").toString()
        if (s.isEmpty()) return
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0", s)
    }

    /**
     * Sends state 2 when the chat info reports serviceEndUp(), otherwise 1. On success the chat
     * info is fetched again, so onSuccess redraws the controls; on failure a toast shows the error
     * message or a fallback string.
     */
    private fun upDataService() {
        getScope {
            val request = doPost(
                "/kkservingWoOrChState", listOf(
                    "work_id" to mMsgList.getChatInfo()?.work_id,
                    "state" to if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1
                )
            )
            request.forRequestFlowString {
                if (it.isSuccess) {
                    getServiceWorkOrderChatInfo()
                } else {
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message
                            ?: _mActivity.getString(R.string.unity_str_not_network).tr()
                    )
                }
            }
        }
    }

    private fun chatAdd(contentType: String, content: String) {
        getScope {
            // Falls back to an empty work id when no chat info has been loaded yet.
            val work_id: String = mMsgList.getChatInfo()?.work_id ?: ""
            val request = doPost(
                "/kkservingWoOrChAdd", listOf(
                    "contenttype" to contentType, "content" to content, "work_id" to work_id
                )
            )
            // Both branches hide the upload overlay and ask the helper to close an open panel or
            // keyboard. On success the returned list is appended to the messages.
            request.forRequestFlow(parse = ModelParse(ChatAddListBean::class.java)) {
                if (it.isSuccess) {
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(it.model?.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                } else {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message
                            ?: _mActivity.getString(R.string.unity_str_not_network).tr()
                    )
                }
            }
        }
    }

    var mHelper: PanelSwitchHelper? = null

    /**
     * Back is always consumed: when the helper does not handle it, the fragment pops itself.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            true
        } else {
            pop()
            return true
        }
    }


    //////表情
    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is appended at the end of the text whatever the cursor position, and the
        // cursor is then moved to the new end.
        val s = ((mInputEd?.text ?: "").toString() + emoji.unicode).also { it0 ->
            mInputEd?.setText(it0)
        }
        mInputEd?.setSelection(s.length)
    }

    override fun onEmojiBackspaceClick() {
        val s = (mInputEd?.text ?: "").toString()
        // Trims one code point from the end regardless of cursor position, so a two-unit emoji
        // goes whole; empty text is left as is.
        if (s.isNotEmpty()) {
            mInputEd?.setText(s.substring(0, s.offsetByCodePoints(s.length, -1)))
        }
    }

    private var emojiView: EmojiView? = null
    /**
     * Set by the message list through setUnfilledHeight; while it is 0, the content scroll uses
     * the full distance.
     */
    private var unfilledHeight: Int = 0
    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }


    /**
     * The loading layout is switched to content and the controls are updated before the list is
     * attached, and it is attached only once.
     */
    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if (!isMsgListLoaded) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isMsgListLoaded = true
        }
    }

    /**
     * All controls are first reset to their active state, then narrowed by order state. Waiting
     * and handing show the same buttons. Hand-over locks input, hides the upload, emoji and send
     * controls and shows the chat-over view. A null response, or one matching none of the states,
     * leaves input enabled and the two service buttons as they were.
     */
    private fun upData(response: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        if (response?.onWaiting() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (response?.isHanding() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (response?.isHandOver() == true) {
            mServiceGoOn?.visibility = View.VISIBLE
            // TYPE_NULL stops the field from taking typed input while the order is handed over.
            mInputEd?.inputType = InputType.TYPE_NULL
            mServiceEndUp?.visibility = View.GONE
            mUpLoadImg?.visibility = View.GONE
            mUpLoadVideo?.visibility = View.GONE
            emjIcon?.visibility = View.INVISIBLE
            mChatOver?.visibility = View.VISIBLE
            mChatFrame?.isEnabled = false
            sendMsg?.visibility = View.GONE
        }
    }

    /**
     * Shows the list's error message on the state layout, whose retry runs
     * getServiceWorkOrderChatInfo.
     */
    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks are cleared so the upload views and a late chat-info reply no longer refer to
        // this fragment; the message list clears its own only once it was attached.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        mMsgList.setServiceWorkOrderChatInfo(null)
        // Posted as sticky data so a subscriber that registers later still receives the refresh
        // after a state toggle.
        if (isServiceChange) {
            EventNotify.getInstance().with("To_Refresh").postStickyData("")
        }
    }

    /**
     * Becomes true on the first toggle tap and is never reset, so one tap is enough to trigger the
     * refresh in onDestroy.
     */
    private var isServiceChange = false

    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * The argument keys have to match the ones onCreate reads, "mTitle" and "work_id".
         */
        fun newInstance(mTitle: String, work_id: String): OnLineFragment {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            args.putString("work_id", work_id)
            val fragment = OnLineFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
