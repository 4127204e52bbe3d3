package rugby.flyer.cocole.lief.unity_sward

import rugby.flyer.cocole.unity.Unity

/**
 * Addresses of the pages the SDK shows in its web views, on the configured server.
 */
object UnityApi {

    private fun page(path: String) =
        "${Unity.configurator.apiHost ?: ""}$path?game=${Unity.configurator.gameId ?: ""}"

    @JvmStatic
    fun policyIdeal(): String = page("/kkpolicy")

    @JvmStatic
    fun serviceIdeal(): String = page("/kkservice")

    @JvmStatic
    fun registerProtocol(): String = page("/kkprotocol")
}
