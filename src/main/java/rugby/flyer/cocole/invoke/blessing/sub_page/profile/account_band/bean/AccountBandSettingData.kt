/*
 * Gson-mapped response holding two nullable lists, one of account-band entries and one of
 * questions.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list")
    val list: MutableList<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList: MutableList<AccountBandSettingQuestion>? = null
)
