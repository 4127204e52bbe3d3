package rugby.flyer.cocole.invoke.renews

import com.google.gson.annotations.SerializedName

/**
 * The answer of /kkversion: the newest version code of the game package, where to get it, whether
 * the update is forced ("1") and the text shown in the dialog.
 */
data class VerReqBean(
    @SerializedName("version") val version: Int = 0,
    @SerializedName("url") val url: String? = null,
    @SerializedName("force") val force: String? = null,
    @SerializedName("content") val content: String? = null
) {
    fun isForce(): Boolean = force == "1"
}
