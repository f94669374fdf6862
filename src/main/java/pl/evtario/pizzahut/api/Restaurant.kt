/*
 * Holds one restaurant's location, contact details, service options, per-day opening times and
 * filters, with defaults so most fields may be left out. It builds a one-line display address,
 * converts itself into an ApiAddress carrying its name, street, city and coordinates, and reports
 * express service from its filter list.
 */
package pl.evtario.pizzahut.api

/**
 * Only id and filters have no default; filters may be null but must still be passed.
 */
data class Restaurant(
    val id: Int,
    val name: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val brand: String = "",
    val addressCity: String = "",
    val addressStreet: String = "",
    val addressStreetNo: String = "",
    val addressPostalCode: String = "",
    val phoneNo: String = "",
    val delivery: Boolean = false,
    val takeaway: Boolean = false,
    val dineIn: Boolean = false,
    val takeout: Boolean = false,
    val prepareMealTime: Int = 0,
    val openHours: List<RestaurantOpenHours> = listOf(),
    val mpk: Int? = null,
    val closeAllDay: Boolean = false,
    val openMonFrom: String = "",
    val openMonTo: String = "",
    val openTueFrom: String = "",
    val openTueTo: String = "",
    val openWedFrom: String = "",
    val openWedTo: String = "",
    val openThuFrom: String = "",
    val openThuTo: String = "",
    val openFriFrom: String = "",
    val openFriTo: String = "",
    val openSatFrom: String = "",
    val openSatTo: String = "",
    val openSunFrom: String = "",
    val openSunTo: String = "",
    val filters: List<Filter>?,
    val menuModel: MenuModel? = null
) {

    fun formatAddress(): String {
        // Empty parts keep their separators, so a restaurant with only city "Lodz" gives " ,
        // Lodz".
        return "$addressStreet $addressStreetNo, $addressCity"
    }

    fun apiAddress(): ApiAddress {
        // Arguments are positional; fields the restaurant does not hold are passed as null, an
        // empty string or false.
        return ApiAddress(
            null,
            name,
            addressCity,
            addressStreet,
            addressStreetNo,
            null,
            null,
            lat,
            lng,
            "",
            false,
            null,
            null
        )
    }

    fun isExpress(): Boolean {
        // A null filters list makes find return null, so the result is false. Otherwise it is true
        // only when some entry has key "express" and available equal to true.
        return filters?.find {
            it.key == "express" && it.available == true
        } != null
    }
}
