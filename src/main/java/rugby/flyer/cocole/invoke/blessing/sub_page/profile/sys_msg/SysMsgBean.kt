/*
 * Holds one system notice, filled by Gson from the JSON keys title, avatarImages, date and
 * content.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
    @SerializedName("title")
    val title: String,

    @SerializedName("avatarImages")
    val avatarImages: String,

    @SerializedName("date")
    val date: String,

    @SerializedName("content")
    val content: String,
)
