package rugby.flyer.cocole.extra.view

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Method
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import rugby.flyer.cocole.lief.unity_sward.UnitySward
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.utils.onGameEncrypt

/**
 * Uploads picked files to the backend's /kkimagesUpload, one multipart request per file: the
 * signed and encrypted common fields plus the file in the part "file". The reply's data is the
 * address of the stored file (a string, a list of strings, or an object with "url").
 * The callback gets the addresses in order; on the first failure it gets those gathered so far
 * and the error message. Given onFailed, a file that fails is reported there (with the error
 * message, null when there is none) and skipped, and the callback always ends with no error.
 */
object MediaUploader {

    const val UPLOAD_PATH = "/kkimagesUpload"
    const val FILE_PART = "file"

    @JvmStatic
    fun upload(
        paths: List<String>,
        onFailed: ((path: String, error: String?) -> Unit)? = null,
        onDone: (urls: MutableList<String>, error: String?) -> Unit
    ) {
        val urls = mutableListOf<String>()
        uploadNext(paths.filter { it.isNotBlank() }, 0, urls, onFailed, onDone)
    }

    private fun uploadNext(
        paths: List<String>, index: Int, urls: MutableList<String>,
        onFailed: ((String, String?) -> Unit)?,
        onDone: (MutableList<String>, String?) -> Unit
    ) {
        if (index >= paths.size) {
            onDone(urls, null)
            return
        }
        val path = paths[index]
        // Stops with the error, or reports it and goes on with the next file.
        fun fail(error: String?, fallback: String) {
            if (onFailed == null) {
                onDone(urls, error ?: fallback)
            } else {
                onFailed(path, error)
                uploadNext(paths, index + 1, urls, onFailed, onDone)
            }
        }
        val file = File(path)
        if (!file.isFile) {
            fail(null, "file not found: ${file.path}")
            return
        }
        Fuel.upload(UPLOAD_PATH, Method.POST, signedFields())
            .add(FileDataPart(file, name = FILE_PART))
            .forRequestString { result ->
                if (!result.isSuccess()) {
                    fail(result.e?.message, "upload failed")
                    return@forRequestString
                }
                val got = parseUrls(result.json)
                if (got.isEmpty()) {
                    fail(null, "upload returned no address")
                    return@forRequestString
                }
                urls.addAll(got)
                uploadNext(paths, index + 1, urls, onFailed, onDone)
            }
    }

    /** The signed, encrypted common fields, made the same way as utils.doPost makes them. */
    private fun signedFields(): List<Pair<String, Any?>> =
        UnitySward.getInstance().getGameParamDecrypt()
            ?.onEncrypt(UPLOAD_PATH, emptyMap())?.toList()
            ?: UPLOAD_PATH.onGameEncrypt()

    private fun parseUrls(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        val element: JsonElement = try {
            JsonParser.parseString(json)
        } catch (e: Exception) {
            return listOf(json.trim('"'))
        }
        return collect(element)
    }

    private fun collect(element: JsonElement): List<String> = when {
        element.isJsonPrimitive -> listOf(element.asString).filter { it.isNotBlank() }
        element.isJsonArray -> element.asJsonArray.flatMap { collect(it) }
        element.isJsonObject -> {
            val obj = element.asJsonObject
            listOf("url", "urls", "path", "src", "list")
                .firstOrNull { obj.has(it) && !obj.get(it).isJsonNull }
                ?.let { collect(obj.get(it)) } ?: emptyList()
        }
        else -> emptyList()
    }
}
