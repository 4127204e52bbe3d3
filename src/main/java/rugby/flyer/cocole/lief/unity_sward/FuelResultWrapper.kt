package rugby.flyer.cocole.lief.unity_sward

/**
 * The reply envelope of every request: {"code": 200, "message": "...", "data": ...}.
 */
class FuelResultWrapper(val code: Int = 0, val message: String? = null) {

    fun isSuccess(): Boolean = code == SUCCESS

    /** The key under which the reply carries its data. */
    fun dataKey(): String = "data"

    companion object {
        const val SUCCESS = 200
    }
}

/** The model, cast to the type that the caller names. */
@Suppress("UNCHECKED_CAST")
fun <M> FuelResult<*>.getModel(): M? = model as M?
