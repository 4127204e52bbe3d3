/*
 * Gson wrapper holding the issues under the key "list", which may be null.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList(
    @SerializedName("list")
    val list: List<IssueBean>?
)
