/*
 * Turns a StoreExChangeBean into one row of a SmartTable grid of exchange orders and supplies
 * localized column titles. The companion constants are used both by the @SmartColumn annotations
 * and by getColumnTitle, so a column's id can be used to look up its title. create copies the
 * bean's strings unchanged. It turns the order state into a status holding a display name and a
 * color int, which the status column's draw format reads when painting.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean

import androidx.core.content.ContextCompat

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

import rugby.flyer.cocole.R
import rugby.flyer.cocole.unity.Unity

/**
 *  码商兑换bean
 */
@SmartTable(name = "")
data class StoreExChangeTab(
    @SmartColumn(id = orderId, name = "订单编号")
    val orderIdStr: String = "",
    @SmartColumn(id = payedId, name = "支付金额")
    val payed: String = "",
    @SmartColumn(id = accountMoneyId, name = "到賬金额")
    val accountMoney: String = "",
    @SmartColumn(id = applyDateId, name = "申请时间")
    val applyDate: String = "",
    @SmartColumn(id = orderStatusId, name = "状态", fixed = true)
    val orderStatus: StoreExChangeOrderStatus? = null
) {

    /**
     * Ids 1 to 5 each key both an annotated column and an entry in getColumnTitle, so a duplicate
     * id would make one map entry hide another.
     */
    companion object {

        //订单序号
        const val orderId = 1

        //支付金额
        const val payedId = 2

        //到账金额
        const val accountMoneyId = 3

        //申请时间
        const val applyDateId = 4

        //状态
        const val orderStatusId = 5

        /**
         * Builds the id-to-title map again on every call, reading each string from resources
         * through the current context. Any id outside 1 to 5 gives an empty string; orderStatusId
         * (5), for example, gives the unity_july_order_status text.
         */
        fun getColumnTitle(mColumnId: Int): String {
            return mapOf(
                Pair(
                    orderId,
                    Unity.getContext().getString(R.string.unity_july_order_num)
                ),                                                 //订单号
                Pair(
                    payedId,
                    Unity.getContext().getString(R.string.unity_july_money)
                ),                                                 //支付金额
                Pair(
                    accountMoneyId,
                    Unity.getContext().getString(R.string.unity_july_to_account_money)
                ),                                                 //到账金额
                Pair(
                    applyDateId,
                    Unity.getContext().getString(R.string.unity_july_apply_date)
                ),                                                  //申请时间
                Pair(
                    orderStatusId,
                    Unity.getContext().getString(R.string.unity_july_order_status)
                )                                                   //状态
            )[mColumnId] ?: ""
        }

        /**
         * The state string picks the status color: "1", "2" and "3" map to the verifying, verified
         * and pass-out colors, and any other value falls back to the default color. A bean with
         * state "2" therefore gets unity_store_exchange_on_verified, resolved to an int by
         * ContextCompat.getColor.
         */
        fun create(mBean: StoreExChangeBean): StoreExChangeTab {
            with(mBean) {
                // Arguments are positional in constructor order: order number, paid coin amount,
                // credited amount, date, then status.
                return StoreExChangeTab(
                    orders_num,                                         //订单号
                    coinMoney,                                          //支付币数量
                    coinMoneyUsd,                                       //到账usdt
                    date,                                               //申请时间
                    StoreExChangeOrderStatus(
                        stateName,                                      //订单状态
                        ContextCompat.getColor(
                            Unity.getContext(),
                            when (state) {
                                "1" -> R.color.unity_store_exchange_on_verifying

                                "2" -> R.color.unity_store_exchange_on_verified

                                "3" -> R.color.unity_store_exchange_on_pass_out

                                else -> R.color.unity_store_exchange_default
                            }
                        )                                  //订单状态颜色
                    )
                )
            }
        }


    }
}
