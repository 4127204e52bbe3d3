package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * One question and answer shown under the binding list.
 */
data class AccountBandSettingQuestion(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null
)
