/*
 * Runs Fuel HTTP requests whose string body is a server envelope, and reports every outcome
 * through one FuelResult callback. forRequest uses Fuel's callback, while forRequestFlow suspends
 * and awaits the response on the IO dispatcher. Both share onSuccess, which checks the envelope,
 * gives an unsuccessful one to the token validator and extracts the data field as JSON. Transport
 * errors and parse errors become failures carrying FuelException. When the context is an Activity,
 * a loader is shown and LoaderHelper is handed a block that cancels the request. getScope launches
 * lifecycle-bound coroutines on Main that toast and forward uncaught exceptions.
 */
package rugby.flyer.cocole.lief.unity_sward

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.requests.isCancelled
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.context.MinaToContext

/**
 * The getter builds a fresh Gson on every access, keeping nulls and leaving characters such as <
 * and = unescaped, so the extracted data text is not altered.
 */
private val gson: Gson
    get() = GsonBuilder()
        .serializeNulls()//序列化null
        .disableHtmlEscaping() //防止特殊字符发生变化
        .create()

/**
 * Null, JSON null, an empty array and an empty object all become "", so the caller treats "no
 * data" as a single case. For example, a data field holding {} yields "".
 */
private fun JsonElement?.asJson(): String {
    if (this == null || this.isJsonNull) {
        return ""
    }
    val json = gson.toJson(this)
    if (json == "[]" || json == "{}") {
        return ""
    }
    return json
}

/**
 * Only an Activity shows the loader; with a null or any other context the block is never handed to
 * LoaderHelper.
 */
private fun Context?.withLoading(block: (() -> Unit)) {
    if (this is Activity) {
        LoaderHelper.showLoading(this) {
            block.invoke()
        }
    }
}

private fun hideLoading() {
    LoaderHelper.stopLoading()
}


fun Fragment.getScope(
    mException: ((Exception) -> Unit)? = null, runBlock: suspend () -> Unit
) {

    val handler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
        // A null message is toasted as the text "null", because toString is called on the nullable
        // value.
        ToastView.toastInfo(MinaToContext.getContext(), exception.message.toString());
        mException?.invoke(Exception(exception))
    }

    lifecycleScope.launch(Dispatchers.Main + handler) {
        runBlock()
    }
}

fun AppCompatActivity.getScope(
    mException: ((Exception) -> Unit)? = null, runBlock: suspend () -> Unit
) {

    val handler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
        ToastView.toastInfo(MinaToContext.getContext(), exception.message.toString());
        mException?.invoke(Exception(exception))
    }

    lifecycleScope.launch(Dispatchers.Main + handler) {
        runBlock()
    }
}


/** 接口请求流.和 Request.forRequestString 作用一致;
 * 当不想使用 Fuel 的回调方式就可以考虑使用这个
 * */
suspend fun Request.forRequestFlowString(
    mContext: Context? = null, mResult: (FuelResult<String>) -> Unit
) {
    // With a null parser, onSuccess returns only the raw data JSON and leaves the model null.
    forRequestFlow(mContext, null, mResult)
}

/** 接口请求流.和 Request.forRequest 作用一致;
 * 当不想使用 Fuel 的回调方式就可以考虑使用这个
 * */
suspend fun <T> Request.forRequestFlow(
    mContext: Context? = null,
    parse: ModelParse<T>? = null,
    mResult: (FuelResult<T>) -> Unit
) {
    mContext.withLoading {
        if (!this.isCancelled) {
            this.tryCancel()
        }
    }
    // The Triple holds the request, the response and the Result; only the third is inspected
    // below.
    val result = withContext(Dispatchers.IO) {
        this@forRequestFlow.awaitResponseResult(StringDeserializer(Charsets.UTF_8))
    }
    result.third.success {
        // In this variant the result is delivered before the loader is hidden.
        it.onSuccess(mResult, parse)
        hideLoading()
    }
    result.third.failure {
        hideLoading()
        // No server code is available here, so the default -100 is used.
        mResult(FuelResult.failure(FuelException(message = it.message)))
    }
}

/**
 * Example: parameters a=1 and b="x y" give the url followed by ?a=1&b=x+y; with no parameters the
 * string ends in "?". A null value turns into the text "null", and an empty value gives "a=".
 */
fun Request.webUrl(isEnCode: Boolean = true): String {
    val sb = StringBuilder()
    sb.append("${this.url}?")
    var index = 0
    this.parameters.forEach {
        sb.append(
            "${it.first}=${
                if (isEnCode) it.second.toString().toURLEncoded() else it.second.toString()
            }"
        )
        // A separator is added only between entries, so no trailing & is written.
        if (index < this.parameters.size - 1) {
            sb.append("&")
        }
        index++
    }
    return sb.toString()
}

/**
 * 请求URL 中 参数使用 utf-8 编码处理
 */
private fun String?.toURLEncoded(): String {
    // Null or empty input encodes to "", so the parameter appears as "name=".
    if (this.isNullOrEmpty()) {
        Log.d("LUO", "toURLEncoded error:${this}")
        return ""
    }
    try {
        val utf8: ByteArray = this.toByteArray(Charsets.UTF_8)
        // URLEncoder form-encodes the value, so a space becomes + rather than %20.
        return URLEncoder.encode(String(utf8, Charsets.UTF_8), "UTF-8")
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}


fun Request.forRequestString(
    mContext: Context? = null, mResult: (FuelResult<String>) -> Unit
) {
    this@forRequestString.forRequest(mContext, null, mResult)
}

/**
 * parse: 数据解析器, 为空时返回 String
 * mResult: 返回 Response Model
 */
fun <T> Request.forRequest(
    mContext: Context? = null,
    parse: ModelParse<T>? = null,
    mResult: (FuelResult<T>) -> Unit
) {
    mContext.withLoading {
        if (!this.isCancelled) {
            this.tryCancel()
        }
    }
    this.responseString { _, _, result ->
        result.success {
            // Unlike forRequestFlow, this variant hides the loader before delivering the result.
            hideLoading()
            it.onSuccess(mResult, parse)
        }
        result.failure {
            hideLoading()
            mResult(FuelResult.failure(FuelException(message = it.message)))
        }
    }
}

/**
 * Lets a body obtained elsewhere go through the same envelope check and data extraction.
 */
fun String.onRequestSuccessString(mResult: (FuelResult<String>) -> Unit) {
    this.onSuccess(mResult, null)
}

/**
 * 处理 Response 的 JSON 数据.
 * 1、判断是否是正确的数据, 不是做异常处理
 * 2、把 data 数据取出来.可以为空; 若是有内容则封装返回.
 */
private fun <T> String?.onSuccess(
    mResult: (FuelResult<T>) -> Unit,
    mParse: ModelParse<T>? = null
) {
    // The success is handed on after the try, so an exception in the caller's callback is not
    // reported to it again as a failure.
    val success: FuelResult<T>
    try {
        // A body that cannot be read into the wrapper throws, and the catch below reports it.
        val wrapper = GsonUtils.fromJson<FuelResultWrapper>(
            this, FuelResultWrapper::class.java
        )
        //服务器返回不是成功的
        if (!wrapper.isSuccess()) {
            //检查用户信息是否过期
            UnitySward.instance.userTokenValidate?.onTokenValidate(wrapper)
            mResult(
                FuelResult.failure(
                    FuelException(
                        wrapper.code, wrapper.message
                    )
                )
            )
            return
        }
        //服务器返回成功了
        //判断是返回 String 还是 Model 对象
        val obj = JsonParser().parse(this).asJsonObject
        if (AppUtils.isAppDebug()) Log.d("TAG", "forRequest: obj $obj")
        val json = obj.get(wrapper.dataKey()).asJson()
        if (AppUtils.isAppDebug()) Log.d("TAG", "forRequest: json $json")
        //返回 String
        success = if (json.isEmpty() || mParse == null) {
            FuelResult.success(null, json)
        } else {  //封装 Model
            FuelResult.success(mParse.deserialize(json), json)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Every exception in the try, including one from the parser, becomes a failure carrying
        // the localized generic message, and the original message is dropped.
        mResult(
            FuelResult.failure(
                FuelException(
                    message = MinaToContext.getContext()
                        .getString(R.string.g_base_data_exception)
                )
            )
        )
        return
    }
    mResult(success)
}
