package rugby.flyer.cocole.lief.unity_sward

/**
 * Sees every non-success reply; returns true when it handled an expired login.
 */
interface UserTokenValidate {
    fun onTokenValidate(mWrapper: FuelResultWrapper): Boolean
}
