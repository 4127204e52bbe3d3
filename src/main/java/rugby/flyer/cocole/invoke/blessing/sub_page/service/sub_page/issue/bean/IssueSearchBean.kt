/*
 * Gson model of one search hit, and toString returns the title, so an ArrayAdapter shows it as the
 * row text.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchBean(
    @SerializedName("question_id")
    val question_id: String,

    @SerializedName("title")
    val title: String
) {
    override fun toString(): String {
        return this.title
    }
}
