/*
 * Gson model of one issue, with its id, title and description mapped from JSON keys of the same
 * names.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBean(
    @SerializedName("question_id")
    val question_id: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String
)
