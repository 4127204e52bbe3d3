/*
 * Builds a POST request through chained calls: set the URL and parameters, then call one of the
 * post methods. Both post methods pass the URL and parameter list to doPost and report the outcome
 * to a GameHttpImplCall, either parsed through a ModelParse or as a raw string.
 */
package rugby.flyer.cocole.utils

import rugby.flyer.cocole.lief.unity_sward.FuelResult
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.forRequestString

class GameHttpImpl private constructor() {

    companion object {
        @JvmStatic
        fun newInstance(): GameHttpImpl {
            return GameHttpImpl()

        }
    }

    /**
     * Stays empty until url() is called, so url() must be called before post.
     */
    private var url: String = ""
    /**
     * Parameters accumulate across calls and are never cleared, so one instance sends everything
     * ever added to it. A repeated key replaces the earlier value.
     */
    private val mParams = mutableMapOf<String, Any>()

    fun url(url: String): GameHttpImpl {
        this.url = url
        return this
    }

    fun addParam(key: String, value: String): GameHttpImpl {
        mParams[key] = value
        return this
    }

    fun addParams(param: Map<String, Any>): GameHttpImpl {
        mParams.putAll(param)
        return this
    }

    fun <T> post(mParse: ModelParse<T>, mGameHttpImplCall: GameHttpImplCall<T>) {
        doPost(url, mParams.toList()).forRequest(parse = mParse) { r -> mGameHttpImplCall.onCall(r) }
    }

    fun post(mGameHttpImplCall: GameHttpImplCall<String?>) {
        doPost(url, mParams.toList()).forRequestString { r -> mGameHttpImplCall.onCall(r) }
    }

    interface GameHttpImplCall<T> {
        fun onCall(r:FuelResult<out T?>)
    }
}
