package rugby.flyer.cocole.dial_code

/**
 * One country of the dial-code picker.
 *
 * @param onCode    dial code as shown and typed, e.g. "+84"
 * @param code      ISO 3166-1 alpha-2 country code, e.g. "VN"
 * @param enName    English country name
 * @param localName country name in the SDK's language
 * @param sortKey   key the picker sorts by (the name, upper-cased); "" when not in a list
 * @param letter    index letter the row is grouped under; "" when not in a list
 * @param flagRes   drawable of the country's flag, when the app has one
 */
data class CountryCodingV2(
    val onCode: String,
    val code: String,
    val enName: String,
    val localName: String,
    val sortKey: String,
    val letter: String,
    val flagRes: Int?
)
