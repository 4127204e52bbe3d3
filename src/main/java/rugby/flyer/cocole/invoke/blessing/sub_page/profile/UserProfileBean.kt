package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * The data of /kkuserMainList: the header (avatar, wallet background, bell icon, unread count,
 * money and currency, nick, uid) and the rows of the profile list.
 */
data class UserProfileBean(
    @SerializedName("userAvatarImages") val userAvatarImages: String? = null,
    @SerializedName("backgroundImages") val backgroundImages: String? = null,
    @SerializedName("systemMessageImages") val systemMessageImages: String? = null,
    @SerializedName("messageNum") val messageNum: Int? = null,
    @SerializedName("money") val money: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("nick") val nick: String? = null,
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("list") val list: List<UserProfileFun>? = null
)
