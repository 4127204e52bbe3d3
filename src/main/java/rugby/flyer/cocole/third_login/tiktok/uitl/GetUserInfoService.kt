/*
 * Declares the Retrofit calls for TikTok's OAuth flow: trading an authorization code plus its PKCE
 * code_verifier for an access token, reading the user's profile with that token, and revoking a
 * token. Each method returns an unexecuted Call, which the caller runs with execute or enqueue.
 */
package rugby.flyer.cocole.third_login.tiktok.uitl

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

import rugby.flyer.cocole.third_login.tiktok.model.AccessTokenResponse
import rugby.flyer.cocole.third_login.tiktok.model.UserInfoResponse

interface GetUserInfoService {

    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String
    ): Call<AccessTokenResponse>

    /**
     * The Authorization value is sent exactly as given, so the caller supplies any scheme prefix;
     * fields defaults to four profile fields.
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields:String = "open_id,union_id,avatar_url,display_name"
    ): Call<UserInfoResponse>

    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String
    ): Call<ResponseBody>

}
