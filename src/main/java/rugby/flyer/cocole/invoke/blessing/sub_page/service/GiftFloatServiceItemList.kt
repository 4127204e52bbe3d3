/*
 * Gson-mapped entry for one service option, carrying its id, image, name, description and a string
 * flag that isOnMessage reads as a boolean; the companion holds fixed id strings to compare
 * against id.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(
    @SerializedName("id")
    val id: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("isMessage")
    var isMessage: String,
) {
    /**
     * Only the exact string "0" reads as off; any other value reads as on.
     */
    val isOnMessage: Boolean
        get() = isMessage != "0"

    companion object {
        // < 即時訊息
        const val ON_LINE_ID = "1"

        // < 問題回報
        const val ISSUE_ID = "2"

        const val LINE_ID = "3"

        // < email
        const val EMAIL_ID = "4"

        // < wechat
        const val WE_CHAT_ID = "5"
    }
}
