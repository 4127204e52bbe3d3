package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean

import androidx.annotation.ColorInt

/**
 * Status cell of the exchange table: the state text and the colour it is drawn in.
 */
data class StoreExChangeOrderStatus(
    val orderStatus: String?,
    @ColorInt val orderStatusTextColor: Int
)
