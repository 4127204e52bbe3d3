package rugby.flyer.cocole.lief.unity_sward

import com.google.gson.Gson

/**
 * Parses a reply's "data" JSON into the given model class.
 */
open class ModelParse<T>(private val clazz: Class<T>) {
    open fun deserialize(json: String): T? = Gson().fromJson(json, clazz)
}
