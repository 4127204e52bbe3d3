/*
 * One row of the event table, read from the JSON keys name and token: the event name used in code
 * and its Adjust token.
 */
package rugby.flyer.cocole.utils.ads

import com.google.gson.annotations.SerializedName

/**
 * 事件名称
 */
data class AdjustTokenBean (
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String
) {
    override fun toString(): String = "AdjustTokenBean(name='$name', token='$token')"
}
