/*
 * Carries each Fuel request over one OkHttpClient that holds the configured interceptors and
 * 30-second connect and read timeouts. executeRequest copies the method, URL, headers and body
 * into an OkHttp request and runs it synchronously. It reads the whole reply body into memory and
 * wraps it back into a Fuel Response. awaitRequest reuses the same blocking path.
 */
package rugby.flyer.cocole.lief.unity_sward

import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

/**
 * Fuel's transport over OkHttp, so the configurator's interceptors see every request.
 */
internal class OkHttpFuelClient(interceptors: List<Interceptor>) : Client {

    private val client = OkHttpClient.Builder().apply {
        interceptors.forEach { addInterceptor(it) }
    }.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    override fun executeRequest(request: Request): Response {
        val method = request.method.value
        // With several Content-Type headers the last one is used, and with none the body goes
        // without a media type.
        val type = request.header(Headers.CONTENT_TYPE).lastOrNull()
        val bytes = request.body.toByteArray()
        // OkHttp refuses a body on GET and demands one on POST. A body is therefore attached only
        // where allowed and, when empty, only where required. For example, an empty POST sends a
        // zero-length body, while an empty DELETE sends none.
        val body = if (HttpMethod.permitsRequestBody(method) && (bytes.isNotEmpty() || HttpMethod.requiresRequestBody(method)))
            bytes.toRequestBody(type?.toMediaTypeOrNull()) else null
        val builder = okhttp3.Request.Builder().url(request.url).method(method, body)
        request.headers.forEach { (key, values) -> values.forEach { builder.addHeader(key, it) } }
        try {
            client.newCall(builder.build()).execute().use { reply ->
                val data = reply.body?.bytes() ?: ByteArray(0)
                val headers = Headers.from(reply.headers.toMultimap())
                return Response(
                    url = request.url, statusCode = reply.code, responseMessage = reply.message,
                    headers = headers, contentLength = data.size.toLong(),
                    body = DefaultBody.from({ data.inputStream() }, { data.size.toLong() })
                )
            }
        } catch (e: Exception) {
            // Any failure, network errors included, reaches Fuel as a FuelError with an empty
            // response for the request URL.
            throw FuelError.wrap(e, Response(request.url))
        }
    }

    override suspend fun awaitRequest(request: Request): Response = executeRequest(request)
}
