package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

/**
 * One work order in the "my issues" list (/kkservingWoOrList). state: "0" waiting, "1" being
 * handled, "2" finished; readNum is the count of service replies the user has not read yet.
 */
data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String? = null,
    @SerializedName("orderNum")
    val orderNum: String? = null,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("stateName")
    val stateName: String? = null,
    @SerializedName("avatarImages")
    val avatarImages: String? = null,
    @SerializedName("readNum")
    val readNum: String? = null,
) {
    /** The unread count to show on the badge, or "" (badge hidden) when there is none. */
    fun onReadNum(): String? {
        val num = readNum?.trim().orEmpty()
        return if (num.isEmpty() || num == "0") "" else num
    }
}
