package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * The head of one work-order chat (/kkservingWoOrChInfo, and `info` of every ListNext poll).
 *
 * state: "0" waiting in the queue, "1" being handled by the service, "2" handed over (finished).
 * queueContent is the queue text shown while waiting; content and media are what the user sent
 * when opening the order (media: a JSON list of URLs, or one string of URLs joined with ",");
 * loopTime is the polling interval in seconds.
 */
data class OnLineBean(
    @SerializedName("work_id")
    val work_id: String? = null,
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("queueContent")
    val queueContent: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("media")
    val media: Any? = null,
    @SerializedName("loopTime")
    val loopTime: Int? = null,
) {
    fun onWaiting(): Boolean = state == STATE_WAITING

    fun isHanding(): Boolean = state == STATE_HANDING

    fun isHandOver(): Boolean = state == STATE_HAND_OVER

    /** True while the order is open (waiting or handled), so the user may end it. */
    fun serviceEndUp(): Boolean = onWaiting() || isHanding()

    /** The polling interval in seconds, or null (caller's default) when unset or not positive. */
    fun onLoopTime(): Int? = loopTime?.takeIf { it > 0 }

    /** The attachment URLs, in order, blanks dropped. */
    fun mediaLs(): List<String> {
        val out = ArrayList<String>()
        when (val m = media) {
            is String -> m.split(",").forEach { add(out, it) }
            is Collection<*> -> m.forEach { item -> if (item is String) add(out, item) }
        }
        return out
    }

    private fun add(out: MutableList<String>, url: String) {
        val t = url.trim()
        if (t.isNotEmpty()) out.add(t)
    }

    companion object {
        const val STATE_WAITING = "0"
        const val STATE_HANDING = "1"
        const val STATE_HAND_OVER = "2"
    }
}
