/*
 * Keeps one work order's chat messages in sync between a local LitePal cache and the server.
 * Cached messages are read first, and their chat ids go into msgSet so that addChatLs can drop any
 * server message already seen. getHistoryFromService fetches older messages before the first shown
 * chat and then starts the polling loop, whether the request succeeds or fails. Each poll asks for
 * messages after the last chat and passes read states and new messages to the callback on the main
 * thread. withFragment must be called before polling because the loop runs in that fragment's
 * lifecycleScope.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import rugby.flyer.cocole.invoke.data_base.LitePalHelper
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class DataRepository {
    /**
     * Chat ids already handed out; a message passes addChatLs only when its id is newly added
     * here.
     */
    private val msgSet: HashSet<String> = HashSet()
    private var mFragment: UnityFragment? = null
    private var job: Job? = null
    var info: OnLineBean? = null
    private var mRepositoryCallback: DataRepositoryCallback? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    var mUnfilledHeight: UnfilledHeight? = null
    var workId: String = ""

    /**
     * Lets the first successful poll apply its messages at once; later polls wait for the server's
     * dataTime first.
     */
    internal var isFirstReadStatusLoader = true

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    /**
     * Reads under onKeyTag(), so workId must be set before this call, or the wrong key is used.
     */
    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val result = ArrayList<OnLineMsgBean>()
        LitePalHelper.withLitePalHelper().findOnLineMsg(onKeyTag()) { ls ->
            ls.forEach {
                // A cached message with no chat id is recorded as "".
                msgSet.add(it.mChatModel?.chatId ?: "")
                result.add(it)
            }
            Log.d(TAG, "getCacheFromLocal: $result")
            res(result)
        }
    }

    /**
     * On success, stores info, whose loop time later sets the polling interval. On failure, passes
     * the error message, or the no-network string when there is none.
     */
    @Suppress("CheckResult")
    fun getServiceWorkOrderChatInfo() {
        doPost(
            "/kkservingWoOrChInfo",
            listOf(
                "work_id" to workId
            )
        )
            .forRequest(
                parse = ModelParse(OnLineBeanInfo::class.java)
            ) {
                if (it.isSuccess()) {
                    info = it.model?.info
                    mServiceWorkOrderChatInfo?.onSuccess()
                } else {
                    mServiceWorkOrderChatInfo?.onError(
                        it.e?.message
                        ?: Unity.getContext().getString(R.string.unity_str_not_network)
                    )
                }
            }
    }

    fun chatLsLooperFromService() {
        // Cancelling the previous job keeps a single loop running, even though every history load
        // restarts it.
        job?.cancel()
        // The interval is fixed when the loop starts: onLoopTime 5 gives 5000 ms, and a null info
        // or loop time gives 2000 ms. Later info updates apply only after a restart.
        val delayTime = (info?.onLoopTime()?.toLong() ?: 2L) * 1000
        // Polls the server for new messages at the loop interval until cancelled
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            (0 until Int.MAX_VALUE).asSequence().forEach {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService()
                delay(delayTime)
            }
        }
    }

    private fun onChatLsFromService() {
        val lastChatId = mRepositoryCallback?.getLastChat()?.chatId ?: ""
        // Ids of the messages the callback reports as unread. Any id may be null.
        val noreadList: List<String?> = mRepositoryCallback?.getChatListUnRead()?.run {
            val ls = ArrayList<String?>()
            forEach {
                ls.add(it.chatId)
            }
            ls
        } ?: ArrayList()
        doPost(
            "/kkservingWoOrChListNext",
            listOf(
                "work_id" to workId,
                "chat_id" to lastChatId,
                "noreadList" to noreadList.joinToString()
            )
        )
            .forRequest(
                parse = ModelParse(ChatListBeanLs::class.java)
            ) { response ->
                if (response.isSuccess()) {
                    val readListResult: MutableMap<String, String> = mutableMapOf()
                    response.model?.readList?.run {
                        // readList is serialized and parsed back to turn it into a
                        // String-to-String map.
                        readListResult.putAll(
                            GsonUtils.fromJson(
                                GsonUtils.toJson(this),
                                TypeBuilder
                                    .newInstance(MutableMap::class.java)
                                    .addTypeParam(String::class.java)
                                    .addTypeParam(String::class.java)
                                    .build()
                            )
                        )
                    }
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        mRepositoryCallback?.refreshReadList(readListResult)
                        // After the first read-status load, wait the server-given time before applying new messages
                        if (!isFirstReadStatusLoader) {
                            // dataTime is in seconds: 3 delays 3000 ms, and null gives no delay.
                            // The read list above is already refreshed by then.
                            delay((response.model?.dataTime ?: 0) * 1000)
                        }
                        isFirstReadStatusLoader = false
                        response.model?.list?.run {
                            if (isNotEmpty()) {
                                // After deduplication the list passed here may be empty.
                                mRepositoryCallback?.chatListLooper(
                                    addChatLs(this)
                                )
                            }
                        }
                        // Replaced on every successful poll, possibly with null.
                        info = response.model?.info
                        mServiceWorkOrderChatInfo?.onSuccess()
                    }
                }
            }
    }

    /**
     * Drops the callbacks and the fragment. An empty collection skips the save call.
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper().saveOnLineMsg(onKeyTag(), ls)
    }

    /**
     * Returns only messages with unseen ids, in input order, and a null list gives an empty
     * result. An id whose onCreate returns null stays in msgSet, so that message is skipped on
     * later calls too.
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        val newList = ArrayList<OnLineMsgBean>()
        list?.forEach {
            Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
            if (msgSet.add(it.chatId)) {
                OnLineMsgBean.onCreate(it)?.run {
                    newList.add(this)
                }
            }
        }
        return newList
    }

    /**
     * For user id "42" and workId "7", the key is "OnLineMsgListFragment-42-7".
     */
    private fun onKeyTag() = "$TAG-${UnitySp.getUserid()}-$workId"

    fun withFragment(mFragment: UnityFragment) {
        this.mFragment = mFragment
    }

    /**
     * Requests messages before the first shown chat, or sends "" when there is none.
     */
    @Suppress("CheckResult")
    fun getHistoryFromService(showToast: Boolean) {
        val firstChatId = mRepositoryCallback?.getFirstChat()?.chatId ?: ""
        doPost(
            "/kkservingWoOrChListPre",
            listOf(
                "work_id" to workId,
                "chat_id" to firstChatId
            )
        )
            .forRequest(
                parse = ModelParse(ChatListBeanLs::class.java)
            ) {
                if (it.isSuccess()) {
                    mRepositoryCallback?.run {
                        // Sorted by chatIdNum, ascending, before deduplication, so chatFormer
                        // receives the older messages in order.
                        val list = it.model?.list?.sortedBy { data ->
                            data.chatIdNum()
                        }
                        chatFormer(addChatLs(list))
                    }
                    chatLsLooperFromService()

                } else {
                    // A failure toast appears only when showToast is true. chatFormer still gets
                    // an empty list so the view can finish loading.
                    if (showToast) {
                        ToastView.toastInfo(Unity.getContext(), it.e?.message ?: "")
                    }
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFromService()
                }
            }

    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }
}
