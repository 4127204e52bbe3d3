/*
 * Paints the status column of the exchange-order table. It measures and draws the status name from
 * StoreExChangeOrderStatus and replaces the table's text color with the color carried by each
 * cell's status.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect

import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.bin.david.form.utils.DrawUtils

import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.StoreExChangeOrderStatus

/**
 *  订单状态列的绘制格式,按状态设置文字颜色
 */
class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {

    override fun measureWidth(
        column: Column<StoreExChangeOrderStatus>?,
        position: Int,
        config: TableConfig?
    ): Int {
        // The content style is applied to the shared config paint before measuring so the width
        // matches the drawing font. A position with no row gives getSplitString a null text.
        val paint = config?.paint
        config?.contentStyle?.fillPaint(paint)
        return DrawUtils.getMultiTextWidth(
            paint,
            getSplitString(column?.datas?.getOrNull(position)?.orderStatus)
        )
    }

    override fun draw(
        c: Canvas?,
        rect: Rect?,
        cellInfo: CellInfo<StoreExChangeOrderStatus>?,
        config: TableConfig?
    ) {
        val paint = config?.paint
        setTextPaint(config, cellInfo, paint)   //设置原本的
        // This runs after setTextPaint so the per-status color overrides the style color; a null
        // status color falls back to 0, which is fully transparent.
        paint?.color =
                //设置状态颜色
            cellInfo?.data?.orderStatusTextColor ?: 0
        val textAlign = cellInfo?.column?.textAlign
        if (textAlign != null && paint != null) {
            paint.textAlign = textAlign
        }
        drawText(c, cellInfo?.data?.orderStatus, rect, paint)
    }
}
