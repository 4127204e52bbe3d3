package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**
 * Input filters for the work-order form.
 */
object CharFilter {

    /**
     * Drops tabs and line breaks (\t, \n, \r) from typed or pasted text, so the description stays
     * on one line; other characters, spaces included, pass unchanged.
     */
    @JvmStatic
    fun wnrCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        var found = false
        for (i in start until end) {
            val c = source[i]
            if (c == '\n' || c == '\r' || c == '\t') {
                found = true
                break
            }
        }
        if (!found) {
            null
        } else {
            val sb = StringBuilder(end - start)
            for (i in start until end) {
                val c = source[i]
                if (c != '\n' && c != '\r' && c != '\t') sb.append(c)
            }
            sb.toString()
        }
    }
}
