/*
 * Single-method callback that receives one integer unfilled-height value.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util

interface UnfilledHeight {
    fun setUnfilledHeight(unfilledHeight: Int)
}
