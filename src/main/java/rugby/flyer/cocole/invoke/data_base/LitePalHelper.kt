package rugby.flyer.cocole.invoke.data_base

import android.util.Log
import com.google.gson.Gson
import com.example.litepal.withKotlin.LitePal
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.ChatListBean
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * The SDK's local store on LitePal: the work-order chat cache, so a chat reopens with its
 * messages before the server answers.
 */
class LitePalHelper private constructor() {

    private val gson = Gson()

    /**
     * Reads the messages cached under tag, in their saved order, and hands them to result (on the
     * calling thread). Rows that no longer parse are skipped.
     */
    fun findOnLineMsg(tag: String, result: (List<OnLineMsgBean>) -> Unit) {
        val rows = LitePal.where("tag = ?", tag).order("sort asc").find(OnLineMsgCache::class.java)
        val ls = ArrayList<OnLineMsgBean>()
        rows.forEach { row ->
            try {
                val model = gson.fromJson(row.json, ChatListBean::class.java)
                if (model != null) OnLineMsgBean.onCreate(model)?.let { ls.add(it) }
            } catch (e: Exception) {
                Log.w(TAG, "findOnLineMsg: skip ${row.chatId}", e)
            }
        }
        result(ls)
    }

    /**
     * Replaces the messages cached under tag with ls (the newest MAX_CACHE of them, in order).
     */
    fun saveOnLineMsg(tag: String, ls: Collection<OnLineMsgBean>) {
        val models = ls.mapNotNull { it.mChatModel }.takeLast(MAX_CACHE)
        val rows = models.mapIndexed { index, model ->
            OnLineMsgCache(tag = tag, chatId = model.chatId, sort = index, json = gson.toJson(model))
        }
        try {
            LitePal.deleteAll(OnLineMsgCache::class.java, "tag = ?", tag)
            if (rows.isNotEmpty()) LitePal.saveAll(rows)
        } catch (e: Exception) {
            Log.w(TAG, "saveOnLineMsg: $tag", e)
        }
    }

    companion object {
        private const val TAG = "LitePalHelper"

        /** How many messages one chat keeps in the cache. */
        const val MAX_CACHE = 200

        private val instance by lazy { LitePalHelper() }

        @JvmStatic
        fun withLitePalHelper(): LitePalHelper = instance
    }
}
