package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * One row of the profile list. id: "1" account, "2" password, "3" binding, "4" ticket history,
 * "5" cache, "8" role info; any other id opens url, in the SDK's web view when type is "webview"
 * or in a browser when type is "web".
 */
data class UserProfileFun(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") var description: String? = null,
    @SerializedName("images") val images: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("type") val type: String? = null
) {
    /**
     * The row's own fields, sent as the query of its url: id, name, type and description, in that
     * order; null fields are left out. Gson may leave name null despite its type, so it is checked
     * too.
     */
    fun toMap(): Map<String, Any?> {
        val map = linkedMapOf<String, Any?>()
        id?.let { map["id"] = it }
        @Suppress("SENSELESS_COMPARISON")
        if (name != null) map["name"] = name
        type?.let { map["type"] = it }
        description?.let { map["description"] = it }
        return map
    }
}
