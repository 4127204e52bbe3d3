package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * One row of the role info popup (/kkgetma): a label, the value, whether the value is shown
 * ("1") and whether it can be copied ("1", with the copy button's text in copyName).
 */
data class RoleInfoTxtListItem(
    @SerializedName("name") val name: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("copyName") val copyName: String? = null,
    @SerializedName("showValue") val mShowValue: String? = null,
    @SerializedName("isCopy") val mIsCopy: String? = null
) {
    fun getValueTxt(): String? = value

    fun isCopy(): String? = mIsCopy
}
