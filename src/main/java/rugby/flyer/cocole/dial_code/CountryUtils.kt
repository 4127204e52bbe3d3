package rugby.flyer.cocole.dial_code

import java.text.Collator
import java.text.Normalizer
import java.util.Locale

/**
 * International dial codes by ISO 3166-1 country code (ITU-T E.164 assignments).
 */
object CountryUtils {

    private const val DATA =
        "AD376,AE971,AF93,AG1268,AI1264,AL355,AM374,AO244,AR54,AS1684,AT43,AU61,AW297,AZ994," +
        "BA387,BB1246,BD880,BE32,BF226,BG359,BH973,BI257,BJ229,BM1441,BN673,BO591,BR55,BS1242," +
        "BT975,BW267,BY375,BZ501,CA1,CD243,CF236,CG242,CH41,CI225,CK682,CL56,CM237,CN86,CO57," +
        "CR506,CU53,CV238,CW599,CY357,CZ420,DE49,DJ253,DK45,DM1767,DO1809,DZ213,EC593,EE372,EG20," +
        "ER291,ES34,ET251,FI358,FJ679,FM691,FO298,FR33,GA241,GB44,GD1473,GE995,GF594,GH233,GI350," +
        "GL299,GM220,GN224,GP590,GQ240,GR30,GT502,GU1671,GW245,GY592,HK852,HN504,HR385,HT509,HU36," +
        "ID62,IE353,IL972,IN91,IQ964,IR98,IS354,IT39,JM1876,JO962,JP81,KE254,KG996,KH855,KI686," +
        "KM269,KN1869,KP850,KR82,KW965,KY1345,KZ7,LA856,LB961,LC1758,LI423,LK94,LR231,LS266,LT370," +
        "LU352,LV371,LY218,MA212,MC377,MD373,ME382,MG261,MH692,MK389,ML223,MM95,MN976,MO853," +
        "MP1670,MQ596,MR222,MS1664,MT356,MU230,MV960,MW265,MX52,MY60,MZ258,NA264,NC687,NE227," +
        "NG234,NI505,NL31,NO47,NP977,NR674,NZ64,OM968,PA507,PE51,PF689,PG675,PH63,PK92,PL48," +
        "PR1787,PS970,PT351,PW680,PY595,QA974,RE262,RO40,RS381,RU7,RW250,SA966,SB677,SC248,SD249," +
        "SE46,SG65,SI386,SK421,SL232,SM378,SN221,SO252,SR597,SS211,ST239,SV503,SY963,SZ268," +
        "TC1649,TD235,TG228,TH66,TJ992,TL670,TM993,TN216,TO676,TR90,TT1868,TV688,TW886,TZ255," +
        "UA380,UG256,US1,UY598,UZ998,VA39,VC1784,VE58,VG1284,VI1340,VN84,VU678,WS685,YE967," +
        "YT262,ZA27,ZM260,ZW263"

    /** ISO code → dial code with its "+", e.g. "VN" → "+84". */
    private val dialCodes: Map<String, String> by lazy {
        DATA.split(',').associate { it.substring(0, 2) to "+" + it.substring(2) }
    }

    /**
     * Dial code of the locale's country, e.g. Locale("vi", "VN") → "+84". A locale without a
     * country, or with one not in the table, gives "".
     */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String =
        dialCodes[locale.country.uppercase(Locale.ROOT)] ?: ""

    /**
     * Every country of the table, named in [displayLocale] (and in English), sorted by the local
     * name, each carrying the index letter it is grouped under.
     */
    @JvmStatic
    fun allCountries(displayLocale: Locale): List<CountryCodingV2> {
        val collator = Collator.getInstance(displayLocale)
        return dialCodes.map { (iso, dial) ->
            val country = Locale("", iso)
            val local = country.getDisplayCountry(displayLocale).ifEmpty { iso }
            val sortKey = local.uppercase(displayLocale)
            CountryCodingV2(dial, iso, country.getDisplayCountry(Locale.US), local, sortKey,
                baseLetter(sortKey), null)
        }.sortedWith { a, b -> collator.compare(a.sortKey, b.sortKey) }
    }

    /** First letter without its accents ("Ấn Độ" → "A"), so that accented names share a group. */
    private fun baseLetter(name: String): String =
        Normalizer.normalize(name.take(1), Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .replace('Đ', 'D')
            .take(1)
}
