/*
 * Builds Retrofit clients for TikTok's API. Each createApi call constructs a new OkHttpClient and
 * Retrofit with Gson conversion, 60-second connect, read and write timeouts, and basic logging. It
 * then returns a proxy for the given interface, such as GetUserInfoService.
 */
package rugby.flyer.cocole.third_login.tiktok.uitl

import java.util.concurrent.TimeUnit

import com.blankj.utilcode.util.MetaDataUtils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    /** TikTok's API host: the meta-data tiktok_api_host, else TikTok's own. */
    var baseUrl = MetaDataUtils.getMetaDataInApp("tiktok_api_host").takeIf { it.startsWith("http") } ?: "https://open.tiktokapis.com"

    /**
     * baseUrl is read on each call, so reassigning it affects only clients created afterward.
     * Retrofit rejects a base URL that is not a valid HTTP URL.
     */
    fun <T> createApi(apiClass: Class<T>): T {

        ///日志拦截器
        val logging = HttpLoggingInterceptor()
        ////只记录请求行和响应状态，避免把 client_secret 和 token 写进日志
        logging.level = HttpLoggingInterceptor.Level.BASIC

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build()
            ).build()

        return retrofit.create(apiClass)
    }
}
