/*
 * Gson model for the role info response: rows plus free text.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import com.google.gson.annotations.SerializedName

data class RoleInfoTxt(
    @SerializedName("list") val list: List<RoleInfoTxtListItem>? = null,
    @SerializedName("content") val content: String? = null
)
