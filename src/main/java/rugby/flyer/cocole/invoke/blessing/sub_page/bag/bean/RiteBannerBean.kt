package rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class RiteBannerBean (
    @SerializedName("id")        val id: Int,
    @SerializedName("type")      val type: String,
    @SerializedName("url")       val url: String,
    @SerializedName("images")    val images: String,
    @SerializedName("packageName")   val packageName: String
) {
    fun toMap(): Map<String, Any>{
        // Round-trips through JSON, so keys use the serialized names; Gson would turn id into a
        // Double, so id is put back as it came.
        return (GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>) + ("id" to id)
    }
    companion object {
        /**
         * Known values of type.
         */
        const val web_view = "webview"
        const val app      = "app"
        const val web      = "web"
    }
}
