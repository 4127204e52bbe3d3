/*
 * Builds signed, encrypted request parameters. onEncrypt collects caller parameters, device and
 * account fields and role info into a key-sorted map, signs the concatenated values, encrypts the
 * map as JSON, and returns three entries under randomized keys from generateKey. normalCrypt does
 * the same with only rand, time and the caller parameters, then encrypts its three-entry result
 * again through toCrypt. Each encryption takes its key from an MD5 of the game key and its IV from
 * an MD5 of the game id, and yields an empty string on failure.
 */
package rugby.flyer.cocole.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import java.util.TreeMap
import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.lief.models.UnitySp
import rugby.flyer.cocole.lief.utils.ApiCrypter
import rugby.flyer.cocole.lief.utils.AppInfo
import rugby.flyer.cocole.lief.utils.DeviceUtil
import rugby.flyer.cocole.lief.utils.MD5Util
import rugby.flyer.cocole.lief.utils.VirginiaDecrypt
import rugby.flyer.cocole.unity.Unity

class GameVirginiaDecrypt : VirginiaDecrypt() {

    override fun onEncrypt(
        url: String,
        param: Map<String, Any>
    ): Map<String, Any> {
        val gson = Gson()

        val mTempMap = mutableMapOf<String, Any>()
        mTempMap.putAll(param)

        // A digit from 0 to 9. Its parity picks the key order below, and it is also sent as the
        // "rand" field.
        val rand = (Math.random() * 10).toInt()

        // ascending or descending key order, depending on rand
        val treeMap = TreeMap<String, String?>(Comparator<String?> { o1, o2 ->
            val mO1 = o1 ?: ""
            val mO2 = o2 ?: ""
            // Example: rand 3 is odd, so keys sort descending and the "uid" value comes before the
            // "action" value when the values are joined for the signature.
            if (rand % 2 == 0) {
                mO1.compareTo(mO2)
            } else {
                mO2.compareTo(mO1)
            }
        })
        //排序
        treeMap["rand"] = rand.toString()

        //设备信息
        treeMap["aps"] = AppInfo.gameChanel(Unity.context)
        treeMap["device"] = DeviceUtil.getUUID(Unity.context)
        treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()

        // Only these two actions get an extra "onlyident" parameter. It is added to the caller
        // map, so it is copied into treeMap with the other caller parameters.
        if (url.equals("/kkapprove") || url.equals("/kkauthenticate")) {
            mTempMap["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }

        treeMap["game"] = Unity.configurator.gameId ?: ""
        val isPhone = PhoneUtils.isPhone()
        treeMap["isPhone"] = if (isPhone) "1" else "0"
        treeMap["imei"] = DeviceUtil.getUUID(Unity.context)
        treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        treeMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        treeMap["sdkVersion"] = AppInfo.gameVersion(Unity.context)
        treeMap["sdkPlatform"] = MetaDataUtils.getMetaDataInApp("mina_to_platform")

        //游戏标识
        treeMap["key"] = Unity.configurator.gameKey
        //操作行为
        treeMap["action"] = url

        treeMap["encrypt"] = "1"
        treeMap["uid"] = UnitySp.getUserid()

        treeMap["token"] = UnitySp.getToken()

        // Caller parameters are written after the device fields, so a caller key such as "token"
        // replaces them. Role info then replaces both, and "time" is set last so it wins over
        // either.
        for (mo in mTempMap) {
            treeMap[mo.key] = mo.value.toString()
        }

        val roleInfo = RoolfWrongdoer.instance.roleInfo()
        for (mRole in roleInfo) {
            treeMap[mRole.key] = mRole.value.toString()
        }

        treeMap["time"] = (System.currentTimeMillis() / 1000).toString()


        // The signature input is every value joined in the map's key order. This includes action,
        // key and game, which are removed only afterwards. A null value adds the text "null".
        val sign = StringBuilder()
        val encode: String?
        val mapList = treeMap.values
        for (v in mapList) {
            sign.append(v)
        }

        // Base64.DEFAULT breaks lines every 76 characters, so newlines are removed before hashing.
        encode = Base64.encodeToString(sign.toString().toByteArray(), Base64.DEFAULT)
            .replace("\n", "")



        // These three fields feed the signature but are left out of the encrypted JSON.
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")

        val json = gson.toJson(treeMap)
        var dataSign = ""
        // The key is the MD5 of the game key, and the IV is characters 4 to 19 of the game-id MD5,
        // 16 characters. If that hash is 24 characters or shorter, or encryption throws, dataSign
        // stays empty and the result still holds it as an empty value.
        try {
            val mGameIdCry = MD5Util.toMd5(Unity.configurator.gameId)
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                val mKey1Cry = MD5Util.toMd5(Unity.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                dataSign = ApiCrypter.encrypt(json, mKey1Cry, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: dataSign $dataSign")

        // Each generateKey call gives a differently randomized key, so entry names change on every
        // call while the tag inside each name marks its entry.
        val resultMap = HashMap<String, String>()
        resultMap.putAll(
            mapOf(
                generateKey("g") to Unity.configurator.gameId,
                generateKey("s") to MD5Util.toMd5(encode),
                generateKey("d") to dataSign
            )
        )

        return resultMap
    }

    /**
     * Unlike onEncrypt, this adds no device, account or role fields. "time" is set before the
     * caller parameters, so a caller "time" key replaces it.
     */
    fun normalCrypt(param: Map<String, Any>) :String {
        val gson = Gson()

        val mTempMap = mutableMapOf<String, Any>()
        mTempMap.putAll(param)

        val rand = (Math.random() * 10).toInt()

        // ascending or descending key order, depending on rand
        val treeMap = TreeMap<String, String?>(Comparator<String?> { o1, o2 ->
            val mO1 = o1 ?: ""
            val mO2 = o2 ?: ""
            if (rand % 2 == 0) {
                mO1.compareTo(mO2)
            } else {
                mO2.compareTo(mO1)
            }
        })
        //排序
        treeMap["rand"] = rand.toString()



        treeMap["time"] = (System.currentTimeMillis() / 1000).toString()

        for (mo in mTempMap) {
            treeMap[mo.key] = mo.value.toString()
        }

        // The JSON is taken before signing, but the map does not change in between, so the JSON
        // and the signature cover the same entries.
        val json = gson.toJson(treeMap)

        val sign = StringBuilder()
        val encode: String?
        val mapList = treeMap.values
        for (v in mapList) {
            sign.append(v)
        }

        encode = Base64.encodeToString(sign.toString().toByteArray(), Base64.DEFAULT)
            .replace("\n", "")


        var dataSign = ""
        try {
            val mGameIdCry = MD5Util.toMd5(Unity.configurator.gameId)
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                val mKey1Cry = MD5Util.toMd5(Unity.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                dataSign = ApiCrypter.encrypt(json, mKey1Cry, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val resultMap = HashMap<String, String>()
        resultMap.putAll(
            mapOf(
                generateKey("g") to Unity.configurator.gameId,
                generateKey("s") to MD5Util.toMd5(encode),
                generateKey("d") to dataSign
            )
        )

        val toJson = gson.toJson(resultMap)

        // The three-entry map is serialized and encrypted again with the same key and IV. The
        // result is one ciphertext string, or empty if encryption is skipped or fails.
        return toCrypt(toJson)
    }

    /**
     * Uses the same key and IV derivation as onEncrypt. Returns the ciphertext, or an empty string
     * when the game-id hash is too short or encryption throws.
     */
    fun toCrypt(json:String) :String {

        try {
            val mGameIdCry = MD5Util.toMd5(Unity.configurator.gameId)
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                val mKey1Cry = MD5Util.toMd5(Unity.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                return ApiCrypter.encrypt(json, mKey1Cry, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }



    // gameId + reversed random letters from source with the tag at a random index, followed by that index
    override fun generateKey(tag:String) :String {
        val mBuilder = StringBuilder(Unity.configurator.gameId)
        // len is 2 to 8, so source must hold at least len characters or subList throws. mIndex is
        // below 8, so it is always one digit.
        val len = (2..8).random()

        val mString = source.toList().map { it.toString() }.shuffled().subList(0, len).joinToString("")

        val mIndex = (0 until len).random()

        val mList = mString.reversed().toList().map { it.toString() }.toMutableList()

        // Example: letters "abc" with mIndex 1 reverse to [c,b,a]. Tag g replaces b to give "cga",
        // which reverses back to "agc", so the result is gameId + "agc1". The tag lands at
        // position len-1-mIndex of the appended letters.
        mList[mIndex] = tag

        val result = mBuilder.append(mList.joinToString("").reversed())
            .append(mIndex)
            .toString()

        return result
    }

    companion object {
        private const val TAG = "GameVirginiaDecrypt"
    }

}
