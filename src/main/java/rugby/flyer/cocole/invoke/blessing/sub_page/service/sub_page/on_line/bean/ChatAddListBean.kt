package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/** Reply of /kkservingWoOrChAdd: the message(s) just stored. */
data class ChatAddListBean(
    @SerializedName("list")
    val list: List<ChatAddBean>? = null,
)
