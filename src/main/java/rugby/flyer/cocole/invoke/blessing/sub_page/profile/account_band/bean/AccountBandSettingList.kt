/*
 * Gson-mapped account-band entry whose fields are all kept as strings, with string constants for
 * each login type and for the bound state.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "logined" maps to the property logIn, while "islogin" maps to isLogin, so the two
 * are easy to mix up.
 */
data class AccountBandSettingList(
    @SerializedName("id")
    val id: String,
    @SerializedName("noLogin")
    val noLogin: String,
    @SerializedName("logined")
    val logIn: String,  // 已登录
    @SerializedName("islogin")
    val isLogin: String,
    @SerializedName("name")
    val name: String
) {
    companion object {

        /**
         * 1=FaceBook，2=Line，3=Google，4=Mobile，5=Twitter
         */
        const val FaceBook = "1"
        const val Line = "2"
        const val Google = "3"
        const val Mobile = "4"
        const val Twitter = "5"

        const val onBandOver = "1"  //绑定完成
    }
}
