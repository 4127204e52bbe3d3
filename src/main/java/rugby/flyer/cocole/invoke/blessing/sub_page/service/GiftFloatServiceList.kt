/*
 * Gson-mapped service response that pairs a banner image string with the list of service entries.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @SerializedName("banner")
    val banner: String,
    @SerializedName("list")
    val list: List<GiftFloatServiceItemList>,
)
