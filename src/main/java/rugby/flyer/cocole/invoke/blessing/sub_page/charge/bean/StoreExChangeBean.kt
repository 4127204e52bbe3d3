package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean

/**
 * One exchange order of /kktranPayList: order number, coins paid, USDT credited, apply date, the
 * state text and the state code ("1" verifying, "2" verified, "3" rejected).
 */
data class StoreExChangeBean(
    val orders_num: String = "",
    val coinMoney: String = "",
    val coinMoneyUsd: String = "",
    val date: String = "",
    val stateName: String = "",
    val state: String = ""
)
