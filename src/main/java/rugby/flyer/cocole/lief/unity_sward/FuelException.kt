/*
 * An exception carrying a numeric code, -100 by default, and a message.
 */
package rugby.flyer.cocole.lief.unity_sward

data class FuelException(val code: Int = -100, override val message: String?) :
    Exception(message)
