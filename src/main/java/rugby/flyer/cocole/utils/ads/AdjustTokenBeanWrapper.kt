/*
 * Holds the name-to-token pairs loaded during Adjust setup and turns an event name into an
 * AdjustEvent that carries the matching token. addAll must run first, because createAdjustEvent
 * returns null for every name while the list is empty.
 */
package rugby.flyer.cocole.utils.ads

import com.adjust.sdk.AdjustEvent

/**
 * 和adjust平台事件的统一管理（比对）
 */
class AdjustTokenBeanWrapper private constructor() {

    companion object {
        private var instance: AdjustTokenBeanWrapper? = null
        fun getInstance(): AdjustTokenBeanWrapper {
            return instance ?: AdjustTokenBeanWrapper().apply { instance = this }
        }
    }

    //本地数据
    private val mLs: MutableList<AdjustTokenBean> = mutableListOf()

    /**
     * 替换本地数据
     */
    fun addAll(beans: List<AdjustTokenBean>) {
        mLs.clear()
        mLs.addAll(beans)
    }

    /**
     * 检索
     */
    private fun search(eventName: String): AdjustTokenBean? {
        // A linear scan with case-sensitive matching; if a name appears twice, the first entry
        // wins.
        mLs.forEach { i ->
            if (i.name == eventName) {
                return i
            }
        }
        return null
    }

    /**
     * 创建AdjustEvent
     */
    fun createAdjustEvent(eventName: String ) : AdjustEvent? {
        return (search(eventName) ?: return null).let {
            AdjustEvent(it.token)
        }
    }

}
