/*
 * Keeps TikTok login strings in a package-named disk cache behind one lazily created shared
 * instance.
 */
package rugby.flyer.cocole.third_login.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

/**
 * TikTok 登录相关的磁盘缓存
 */
class TiktokACache private constructor() {
    private val mCacheDiskUtils: CacheDiskUtils

    init {

        mCacheDiskUtils = CacheDiskUtils.getInstance("${AppUtils.getAppPackageName()}_TiktokACache")

    }

    companion object {
        private var mInstance: TiktokACache? = null
        fun getInstance(): TiktokACache {
            val instance = mInstance
            if (instance != null) {
                return instance
            }
            val cache = TiktokACache()
            mInstance = cache
            return cache
        }
    }


    /**
     * saveTime is the lifetime in seconds, 60 by default. Every null key maps to one fixed key, so
     * such puts overwrite each other.
     */
    fun put(
        key: String?,
        value: String,
        saveTime: Int = 60,
    ) {
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    /**
     * Gives the default instead of null once an entry is absent or expired.
     */
    fun getAsString(
        key: String
    ): String = mCacheDiskUtils.getString(key, "")

}
