/*
 * Gson model of the user-info reply, with the profile nested under data.user next to an optional
 * error block.
 */
package rugby.flyer.cocole.third_login.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of TikTok's GET /v2/user/info/ (see GetUserInfoService.getUserInfo): data.user holds the
 * requested fields; error.code is "ok" on success.
 */
data class UserInfoResponse(
    @SerializedName("data") val data: Data? = null,
    @SerializedName("error") val error: Error? = null
) {
    data class Data(
        @SerializedName("user") val user: User? = null
    )

    data class User(
        @SerializedName("open_id") val openId: String? = null,
        @SerializedName("union_id") val unionId: String? = null,
        @SerializedName("avatar_url") val avatarUrl: String? = null,
        @SerializedName("display_name") val displayName: String? = null
    )

    data class Error(
        @SerializedName("code") val code: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("log_id") val logId: String? = null
    )

    /**
     * An absent error code counts as success just as "ok" does, but data.user must also be
     * present. For example, code "ok" with no user still fails.
     */
    fun isSuccess(): Boolean = (error?.code == null || error.code == "ok") && data?.user != null
}
