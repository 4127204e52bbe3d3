package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

/** One page of /kkservingWoOrList; null when the reply has no list. */
data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>? = null,
)
