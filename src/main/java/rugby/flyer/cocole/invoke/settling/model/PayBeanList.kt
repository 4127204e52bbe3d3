package rugby.flyer.cocole.invoke.settling.model

/**
 * The /kkpaylists data: the pay channels offered for an amount.
 * {"money": "10000", "currency": "VND", "list": [{"pay": "momo", "name": "MoMo", "icon": url, "des": ""}]}
 * `pay` is the channel key sent back to /pay as SettlingModel.payType.
 */
data class PayBeanList(
    val money: String? = null,
    val currency: String? = null,
    val list: List<PayBean>? = null
) {
    data class PayBean(
        val pay: String? = null,
        val name: String? = null,
        val icon: String? = null,
        val des: String? = null
    )
}
