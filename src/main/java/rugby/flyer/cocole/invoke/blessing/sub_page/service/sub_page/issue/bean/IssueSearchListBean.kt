/*
 * Gson wrapper for search hits under "list", and it stays null when the key is absent.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchListBean(
    @SerializedName("list")
    val list: List<IssueSearchBean>? = null
)
