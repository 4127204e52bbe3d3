/*
 * Gson model of the token-exchange reply. Every constructor parameter has a default, so fields
 * missing from the JSON stay null or 0.
 */
package rugby.flyer.cocole.third_login.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of TikTok's POST /v2/oauth/token/ (see GetUserInfoService.getAccessToken). On failure only
 * error, error_description and log_id are set.
 */
data class AccessTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long = 0,
    @SerializedName("open_id") val openId: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("refresh_expires_in") val refreshExpiresIn: Long = 0,
    @SerializedName("scope") val scope: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null,
    @SerializedName("log_id") val logId: String? = null
) {
    /**
     * Needs both an empty or absent error and a non-empty token. A reply with no error but also no
     * access_token still fails.
     */
    fun isSuccess(): Boolean = error.isNullOrEmpty() && !accessToken.isNullOrEmpty()
}
