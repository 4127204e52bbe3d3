/*
 * Result callback: either success, or failure with a message string.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {
    fun onSuccess()
    fun onError(error: String)
}
