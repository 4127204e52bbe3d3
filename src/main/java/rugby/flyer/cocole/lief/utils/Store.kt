package rugby.flyer.cocole.lief.utils

import com.tencent.mmkv.MMKV

/**
 * App-wide string profile values (uuid, accounts, logged-in user...), kept in the default MMKV
 * store, so they survive restarts. MMKV.initialize must have run (Unity.init does it).
 */
object Store {
    @JvmStatic
    fun getInstance(): Store = this

    /** Stores value under key; null removes the key. */
    fun addCustomAppProfile(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    /** The value stored under key, or "" when there is none. */
    fun getCustomAppProfile(key: String): String {
        return MMKV.defaultMMKV().decodeString(key, "") ?: ""
    }
}
