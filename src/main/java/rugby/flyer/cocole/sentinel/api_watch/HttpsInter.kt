/*
 * Intercepts OkHttp calls: requests whose URL contains the image-upload path, matched
 * case-insensitively, pass through untouched. Every other request gets language and user-agent
 * headers and is sent. A peeked copy of its response body is then read as text for a token check,
 * and any exception from that check is only printed.
 */
package rugby.flyer.cocole.sentinel.api_watch

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class HttpsInter : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val mRequest: Request = chain.request()
        if (mRequest.url.toString()
                .contains("/kkimagesUpload", true)
        ) return chain.proceed(mRequest)
        val mRequestBuilder: Request.Builder = mRequest.newBuilder()
        val headedRequest = addHeaders(mRequestBuilder)
        val originalResponse: Response = chain.proceed(headedRequest)
        // Peeking buffers the whole body into a separate copy, so the returned response can still
        // be read by the caller.
        val peekBody: ResponseBody? =
            originalResponse.peekBody(Long.MAX_VALUE)
        var content = ""
        if (peekBody != null) {
            content = peekBody.string()
            Log.d("intercept_content", "content length: ${content.length}")
        }
        try {
            isTokenExpired(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return originalResponse
    }

    private fun addHeaders(requestBuilder: Request.Builder): Request {
        return requestBuilder
            .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/sampledev")
            .build()
    }

    private fun isTokenExpired(content: String): Boolean {
        return false
    }

}
