/*
 * Turns a request's parameter list into a signed, encrypted body of three fields and posts it with
 * Fuel. onGameEncrypt merges the caller's pairs with device, app, login and role values in a
 * TreeMap whose key order is picked at random on each call. It joins the values into a Base64
 * sign, then serialises the map without action, key and game to JSON and encrypts it with
 * ApiCrypter. The three field names are the game id plus random characters that hide a tag letter.
 * Both doPost overloads and onGameEncryptStr call onGameEncrypt, and the decrypt-aware doPost
 * falls back to it when no decrypt object is configured.
 */
package rugby.flyer.cocole.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson

import java.util.TreeMap

import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.unity_sward.UnitySward
import rugby.flyer.cocole.lief.utils.ApiCrypter
import rugby.flyer.cocole.lief.utils.AppInfo
import rugby.flyer.cocole.lief.utils.DeviceUtil
import rugby.flyer.cocole.lief.utils.MD5Util
import rugby.flyer.cocole.unity.Unity

/**
 * Joins the encrypted pairs as name=value with & between them, so two pairs a→1 and b→2 give
 * a=1&b=2.
 */
fun List<Pair<String, Any?>>.onGameEncryptStr(url: String): String {
    val sb = java.lang.StringBuilder()
    val params = onGameEncrypt(url)
    params.forEachIndexed { index, item ->
        sb.append(item.first).append("=").append(item.second)
        if (index < params.size - 1) {
            sb.append("&")
        }
    }
    return sb.toString()
}

/**
 * @description: request post 前对参数加密
 */
fun String.doPost(ls: List<Pair<String, Any?>> = emptyList()): Request =
    this.httpPost(this.onGameEncrypt(ls))

fun String.onGameEncrypt(ls: List<Pair<String, Any?>> = emptyList()) =
    ls.onGameEncrypt(this)

/**
 * @description 对外暴露的参数加密
 */
fun List<Pair<String, Any?>>.onGameEncrypt(url: String) =
    //region  网络请求加密
    (object {
        val gson: Gson = Gson()
        fun onGameEncrypt(url: String): List<Pair<String, Any?>> {
            val mParams: MutableMap<String, Any> = mutableMapOf()
            this@onGameEncrypt.forEach {
                with(it.second) {
                    // Null values become empty strings so that the map can hold non-null Any.
                    mParams[it.first] = this ?: ""
                }
            }
            //随机生成 0~ 9 之间的随机数
            val random = (Math.random() * 10).toInt()
            // An even random sorts keys ascending and an odd one sorts them descending. For
            // example, 4 puts aps before uid and 7 puts uid first. The same number is sent as
            // rand.
            val comparator = Comparator<String> { o1, o2 ->
                if (random % 2 == 0) {
                    //升序
                    (o1 ?: "").compareTo(o2 ?: "")
                } else {
                    //降序
                    (o2 ?: "").compareTo(o1 ?: "")
                }
            }

            //按照每次随机生成的规则排序
            val treeMap: TreeMap<String, Any> = TreeMap(comparator)
            //添加公共参数
            treeMap.let { signParams ->
                //未登录时按游客添加设备标识
                if (Unity.userEvent().isLogOut) {
                    // A logged-out user is sent as a guest identified by the device UUID.
                    signParams["idfaOnly"] = DeviceUtil.getUUID(Unity.getContext())
                    signParams["is_tourist"] = "1"
                }
                //总是添加随机数
                signParams["rand"] = random.toString()
                signParams["aps"] = AppInfo.gameChanel(Unity.getContext())
                signParams["device"] =
                    DeviceUtil.getUUID(
                        Unity.getContext()
                    )
                signParams["idfa"] = DeviceUtils.getUniqueDeviceId()
                if (url == "/kkapprove" || url == "/kkauthenticate")
                    // This value goes into mParams, not signParams, but it still reaches the map
                    // because the copy loop below runs after it.
                    mParams["onlyident"] = DeviceUtils.getUniqueDeviceId()
                signParams["game"] = Unity.getConfigurator().getGameId() ?: ""
                    signParams["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
                    signParams["imei"] =
                        DeviceUtil.getUUID(
                            Unity.getContext()
                        )
                    signParams["phoneModel"] =
                        if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
                    signParams["model"] =
                        if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
                    signParams["androidVersion"] = Build.VERSION.SDK_INT.toString()
                    signParams["sdkVersion"] = AppInfo.gameVersion(Unity.getContext())
                    signParams["sdkPlatform"] = MetaDataUtils.getMetaDataInApp("mina_to_platform")
                    signParams["key"] = Unity.getConfigurator().getGameKey()
                    signParams["action"] = url
                    signParams["encrypt"] = "1"
                    signParams["uid"] = UnitySp.getUserid()
                    signParams["token"] = UnitySp.getToken()
                    // Caller values are copied after the common ones, so a caller key such as uid
                    // overrides the default. Role info is copied next and overrides both.
                    for ((key, value) in mParams) signParams[key] = value.toString()
                    for ((key, value) in RoolfWrongdoer.getInstance().roleInfo()) {
                        signParams[key] = value.toString()
                    }
                    // The time is in whole seconds since the epoch.
                    signParams["time"] = (System.currentTimeMillis() / 1000).toString()
                }

                //region 加密代码
                val sb = StringBuilder()
                // The sign input is every value joined in the chosen key order with no separators,
                // so the same parameters give a different sign in ascending and descending order.
                treeMap.values.forEach { value ->
                    sb.append(value)
                }
                // Base64.DEFAULT inserts line breaks, which the next line strips.
                val base64Temp = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT)
                //去除换行符
                val sign = base64Temp.replace("\n", "")
                //region 网络请求内容对称加密，加密后的内容放到d字段下
                var data: Any? = ""
                var mGameIdCry = ""
                // These three keys count toward the sign but are left out of the encrypted JSON.
                treeMap.remove("action")
                treeMap.remove("key")
                treeMap.remove("game")
                // Gson writes the TreeMap's entries in its current, randomly chosen order.
                var mDataSignPar = gson.toJson(treeMap)
                try {
                    //游戏id的md5截取4到20位作为iv，游戏key的md5作为加密key
                    mGameIdCry =
                        MD5Util.toMd5(Unity.getConfigurator().getGameId())
                    LogUtils.dTag("onGameEncrypt", "mGameIdCry: $mGameIdCry")
                    // Only a digest longer than 24 characters is used, and iv takes characters 4
                    // through 19, sixteen in all. If the check fails or encryption throws, data
                    // stays the empty string.
                    if (mGameIdCry.length > 24) {
                        val key = MD5Util.toMd5(Unity.getConfigurator().getGameKey())
                        val iv = mGameIdCry.substring(4, 20)
                        mDataSignPar = ApiCrypter.encrypt(mDataSignPar, key, iv)
                        data = mDataSignPar
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("toJson", "dataSign $data")
                // The Base64 sign is hashed with MD5 once more before it is sent, and g carries
                // UnitySward's game id.
                return listOf(
                    generateKey("g") to UnitySward.getInstance().getGameId(),//游戏id
                    generateKey("s") to MD5Util.toMd5(sign), //加密后的sign
                    generateKey("d") to data //加密后的数据
                ).apply {
                    LogUtils.dTag("onGameEncrypt", "listOf: $this")

                }
            }

            // Builds a field name by hiding the tag among randCount random characters and
            // appending the index used. For example, for characters x, Y, 7 and key_index 1,
            // reversing gives 7, Y, x, replacing gives 7, g, x, and the joined string reversed
            // becomes xg7, so the suffix is xg71.
            private fun generateKey(tag: String): String {
                //以游戏id为前缀生成随机字段名
                var key = UnitySward.getInstance().getGameId()
                // Takes between 2 and 8 distinct characters from the 62 letters and digits.
                val randCount = (2..8).random()
                val randStr = ('A'..'Z').map { it.toString() }.plus(
                    ('a'..'z').map { it.toString() }.plus(
                        ('0'..'9').map {
                            it.toString()
                        }
                    )
                ).shuffled().subList(0, randCount)
                val key_index = (0 until randCount).random()
                key += randStr.reversed().toMutableList().let {
                    it[key_index] = tag
                    it.joinToString("")
                }.reversed() + key_index
                return key
            }
        }).onGameEncrypt(url)
//endregion

/**
 * @description request post 前用配置的 VirginiaDecrypt 对参数加密
 */
@JvmName("doPostWithDecrypt")
fun doPost(url: String, ls: List<Pair<String, Any?>> = emptyList()): Request =
    UnitySward.getInstance().getGameParamDecrypt()
        ?.let { url.httpPost(it.onEncrypt(url, ls.associate { p -> p.first to (p.second ?: "") }).toList()) }
        ?: url.doPost(ls)
