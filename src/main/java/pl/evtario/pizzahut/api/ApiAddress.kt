/*
 * Serializable address model whose null fields Jackson leaves out; its methods join the parts into
 * display strings, and coordinates prefer the nested location.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ApiAddress(
    var id: Int? = null,
    var name: String? = null,
    val city: String? = null,
    val street: String? = null,
    var houseNumber: String? = null,
    var apartNumber: String? = null,
    val distance: Double? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val zipCode: String = "",
    var isDefault: Boolean = false,
    val inDeliveryZone: Boolean? = null,
    val location: Location? = null,
    val locationCorrected: Boolean? = null

) : Serializable {

    fun formatDeliveryAddress(): String {
        // Apartment follows a slash only if non-empty, e.g. "Main 5/2, X".
        return "$street $houseNumber${if (apartNumber.isNullOrEmpty()) "" else "/$apartNumber"}, $city"
    }

    fun formatFullAddress(): String {
        // Zip and city are joined by a no-break space, then trimmed, so an empty zip leaves only
        // the city.
        return "$name\n$street $houseNumber${if (apartNumber.isNullOrEmpty()) "" else "/$apartNumber"}, ${"$zipCode\u00A0$city".trim()}"
    }

    fun formatUserAddress(): String {
        return "$street $houseNumber${if (apartNumber.isNullOrEmpty()) "" else "/$apartNumber"}, ${"$zipCode\u00A0$city".trim()}"
    }

    fun formatAddressName(defaultString: String = ""): String {
        // The default label is added only when the address is default and named, e.g. "Home
        // (main)".
        return if (isDefault && !name.isNullOrEmpty()) {
            "$name ($defaultString)"
        } else {
            name ?: ""
        }
    }

    fun isDefined(): Boolean {
        return street != null && city != null
    }

    val latitude get() = location?.latitude ?: lat

    val longitude get() = location?.longitude ?: lng
}
