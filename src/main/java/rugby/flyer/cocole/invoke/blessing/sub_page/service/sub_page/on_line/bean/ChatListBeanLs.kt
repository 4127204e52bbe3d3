package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /kkservingWoOrChListPre and /kkservingWoOrChListNext.
 *
 * list: the messages; readList: a JSON object chat id -> read label for the user's messages the
 * service has read since (ListNext only); dataTime: seconds to wait before showing the new
 * messages; info: the current head of the work order.
 */
data class ChatListBeanLs(
    @SerializedName("list")
    val list: List<ChatListBean>? = null,
    @SerializedName("readList")
    val readList: Any? = null,
    @SerializedName("dataTime")
    val dataTime: Long? = null,
    @SerializedName("info")
    val info: OnLineBean? = null,
)
