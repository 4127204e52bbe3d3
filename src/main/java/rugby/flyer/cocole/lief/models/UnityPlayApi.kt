/*
 * Gson-mapped record of contact handle lists, a time value, an optional url and a protocol string.
 * Its helpers turn each list into its first entry and a null url into an empty string, so callers
 * never get a missing value.
 */
package rugby.flyer.cocole.lief.models

import com.google.gson.annotations.SerializedName

data class UnityPlayApi(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String?,
    @SerializedName("WeChat") val wechat: List<String>,
    @SerializedName("protocol") val protocol: String=""
) {
    companion object {
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
    }

    override fun toString(): String {
        return "UnityPlayApi(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }


    fun getWechat_2(): String {
        return if (wechat.isEmpty()) "" else wechat[0]
    }

    fun apiFactoryInfo():Map<String,String>{
        // The same first-or-empty rule for all three lists, keyed by lowercase names; entries past
        // the first are dropped.
        return mapOf(
            Pair("email", if (email.isNotEmpty()) email[0] else ""),
            Pair("line", if (line.isNotEmpty()) line[0] else ""),
            Pair("wechat", if (wechat.isNotEmpty()) wechat[0] else "")
        )
    }

    fun onUrl(): String {
        return url?:""
    }
}
