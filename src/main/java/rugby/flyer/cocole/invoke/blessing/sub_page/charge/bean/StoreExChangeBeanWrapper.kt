package rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean

/**
 * The /kktranPayList data: one page of orders and the label of the apply button.
 */
data class StoreExChangeBeanWrapper(
    val list: List<StoreExChangeBean>? = null,
    val submitName: String? = null
)
