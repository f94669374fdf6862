// Data of the stand-in backend (see Backend.kt): cities and streets, restaurants, the menu, promo codes and the
// push service's registered apps, read from the JSON files beside this one on the class path; address lookup by
// text and by coordinates, restaurant details and menus in the app's JSON shape, and product pricing.
package backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.Normalizer
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.*

internal class StreetData(val name: String, val zipCode: String, val from: List<Double>, val to: List<Double>, val numbers: Int)
internal class CityData(val id: Int, val name: String, val lat: Double, val lng: Double, val defaultRestaurantId: Int?, val streets: List<StreetData>)
internal class CitiesFile(val cities: List<CityData>)

internal class RestaurantData(
    val id: Int, val name: String, val city: String, val street: String, val streetNo: String, val postalCode: String,
    val lat: Double, val lng: Double, val phoneNo: String, val mpk: Int, val merchantPosId: String, val type: String,
    val deliveryTypes: List<String>, val prepareMealTime: Map<String, Int>, val deliveryRadiusKm: Double,
    val minOrderValue: BigDecimal, val deliveryFee: BigDecimal, val paymentTypes: List<String>, val filters: List<String>,
    val hours: Map<String, List<String>>, val unavailableProducts: List<Int> = emptyList()
)
internal class PayByLinkData(val value: String, val name: String)
internal class RestaurantsFile(val defaultRestaurantId: Int, val restaurants: List<RestaurantData>, val payByLinks: List<PayByLinkData>)

internal class ItemData(val productId: Int, val name: String? = null, val price: BigDecimal = BigDecimal.ZERO,
                        val doublePrice: BigDecimal? = null, val nested: Boolean = false)
internal class OptionData(val optionId: Int, val optionNum: Int = 0, val optionTitle: String, val singleChoice: Boolean, val items: List<ItemData>)
internal class ProductData(
    val id: Int, val name: String, val price: BigDecimal, val productType: Int, val priority: Int = 0,
    val subCategoryId: List<Int>? = null, val description: String? = null, val statId: String? = null,
    val options: List<Int> = emptyList(), val defaults: List<Int> = emptyList(), val extrasCategoriesId: List<Int>? = null,
    val additionalProperties: Map<String, String> = emptyMap()
)
internal class CategoryData(val id: Int, val name: String, val statId: String? = null, val priority: Int, val description: String = "",
                            val subCategories: List<Map<String, Any>> = emptyList(), val products: List<ProductData>,
                            val upsellType: String? = null, val upsellRules: List<Map<String, String>>? = null)
internal class FeeData(val id: Int, val categoryId: Int, val name: String)
internal class MenuFile(val lastmod: Long, val options: List<OptionData>, val categories: List<CategoryData>,
                        val extrasCategories: List<CategoryData>, val deliveryFee: FeeData, val upsellCategories: List<CategoryData> = emptyList())

internal class PromoData(val code: String, val percentage: Int? = null, val amount: BigDecimal? = null, val minimalOrderValue: BigDecimal? = null,
                         val deliveryTypes: List<String>, val paymentTypes: List<String>? = null, val restaurants: List<Int>? = null)
internal class CouponData(val code: String, val productId: Int, val name: String, val description: String)
internal class OffersFile(val promoCodes: List<PromoData>, val coupons: List<CouponData>)

internal class PushAppData(val appId: String, val token: String, val secret: String, val eventsToken: String)
internal class PushFile(val apps: List<PushAppData>)

/** A field error as the app's ErrorParser reads it; [status] is the HTTP status it is answered with. */
internal class ApiError(val status: Int, val fieldErrors: List<Map<String, String>>) : Exception() {
    constructor(field: String, code: String, message: String) : this(400, listOf(mapOf("field" to field, "code" to code, "message" to message)))
}

internal class BackendData(private val mapper: ObjectMapper) {
    val cities = read<CitiesFile>("cities.json").cities
    private val restaurantsFile = read<RestaurantsFile>("restaurants.json")
    val restaurants = restaurantsFile.restaurants
    val defaultRestaurantId = restaurantsFile.defaultRestaurantId
    val payByLinks = restaurantsFile.payByLinks
    private val menu = read<MenuFile>("menu.json")
    private val offers = read<OffersFile>("offers.json")
    val coupons = offers.coupons
    val pushApps = read<PushFile>("push.json").apps

    private val options = menu.options.associateBy { it.optionId }
    private val products = (menu.categories + menu.extrasCategories).flatMap { it.products }.associateBy { it.id }

    private inline fun <reified T> read(name: String): T =
        javaClass.getResourceAsStream("/backend/$name")!!.use { mapper.readValue(it, T::class.java) }

    fun restaurant(id: Int?) = restaurants.firstOrNull { it.id == id }

    fun promo(code: String?) = offers.promoCodes.firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) }

    // ---- addresses ----

    class Place(val city: CityData, val street: StreetData, val number: Int?, val lat: Double, val lng: Double)

    private fun norm(s: String) = Normalizer.normalize(s.lowercase().replace('ł', 'l'), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}"), "")

    private fun point(street: StreetData, number: Int): Pair<Double, Double> {
        val f = if (street.numbers > 1) (number - 1).toDouble() / (street.numbers - 1) else 0.0
        return street.from[0] + (street.to[0] - street.from[0]) * f to street.from[1] + (street.to[1] - street.from[1]) * f
    }

    private val skipped = setOf("ul", "ulica", "al", "aleja", "aleje")

    /** Streets whose name starts a word with each word of [text] (words that start the city's name aside), in [city] when it is given. */
    fun findStreets(city: String?, text: String): List<Pair<CityData, StreetData>> {
        val words = norm(text).split(Regex("[^\\p{L}\\d]+")).filter { it.isNotEmpty() && it !in skipped }
        return cities.filter { city.isNullOrBlank() || norm(it.name) == norm(city) }.flatMap { c ->
            val cityWords = norm(c.name).split(' ')
            c.streets.filter { s ->
                val names = norm(s.name).split(' ')
                val inStreet = words.filter { w -> names.any { it.startsWith(w) } }
                inStreet.isNotEmpty() && words.all { w -> w in inStreet || cityWords.any { it.startsWith(w) } }
            }.map { c to it }
        }
    }

    /** An address typed as one string, "street number[/flat], city" in any order; returns places and whether a number was out of range. */
    fun search(text: String): Pair<List<Place>, Boolean> {
        val number = Regex("(?<![\\p{L}\\d])(\\d+)[a-z]?(/\\d+)?(?![\\p{L}\\d])").find(norm(text))
        val rest = if (number != null) norm(text).removeRange(number.range) else norm(text)
        return places(findStreets(null, rest), number?.groupValues?.get(1)?.toInt())
    }

    fun places(streets: List<Pair<CityData, StreetData>>, number: Int?): Pair<List<Place>, Boolean> {
        var wrongNumber = false
        val found = streets.take(10).map { (c, s) ->
            if (number != null && number in 1..s.numbers) {
                val (lat, lng) = point(s, number)
                Place(c, s, number, lat, lng)
            } else {
                if (number != null) wrongNumber = true
                val (lat, lng) = point(s, (s.numbers + 1) / 2)
                Place(c, s, null, lat, lng)
            }
        }
        return found to wrongNumber
    }

    /** The nearest house of all streets, if one lies within half a kilometre. */
    fun geocode(lat: Double, lng: Double): Place? {
        var best: Place? = null
        var bestKm = 0.5
        for (c in cities) for (s in c.streets) {
            val dx = s.to[1] - s.from[1]
            val dy = s.to[0] - s.from[0]
            val f = (((lng - s.from[1]) * dx + (lat - s.from[0]) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
            val number = (f * (s.numbers - 1)).roundToInt() + 1
            val (plat, plng) = point(s, number)
            val km = distanceKm(lat, lng, plat, plng)
            if (km <= bestKm) {
                bestKm = km
                best = Place(c, s, number, plat, plng)
            }
        }
        return best
    }

    fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** The nearest restaurant serving [type] at this point; for delivery only one whose delivery area holds it. */
    fun restaurantFor(lat: Double, lng: Double, type: String): RestaurantData? = restaurants
        .filter { type in it.deliveryTypes }
        .map { it to distanceKm(lat, lng, it.lat, it.lng) }
        .filter { (r, km) -> type != "DELIVERY" || km <= r.deliveryRadiusKm }
        .minByOrNull { it.second }?.first

    fun addressJson(p: Place, flat: String? = null): Map<String, Any?> = mapOf(
        "city" to p.city.name, "street" to p.street.name, "houseNumber" to p.number?.toString(), "apartNumber" to flat,
        "zipCode" to p.street.zipCode, "lat" to p.lat, "lng" to p.lng,
        "location" to mapOf("latitude" to p.lat, "longitude" to p.lng),
        "inDeliveryZone" to (restaurantFor(p.lat, p.lng, "DELIVERY") != null)
    )

    // ---- restaurants ----

    private val filterNames = linkedMapOf(
        "express" to "Express", "garden" to "Ogródek", "driveThru" to "Drive thru", "wifi" to "Wi-Fi",
        "playground" to "Plac zabaw", "pizzaPieces" to "Pizza na kawałki", "twentyFourHoursOpen" to "Otwarte całą dobę",
        "fillUp" to "Dolewka napojów"
    )

    private fun filters(r: RestaurantData) = filterNames.map { (key, name) -> mapOf("key" to key, "available" to (key in r.filters), "description" to name) }

    fun restaurantInfo(r: RestaurantData): Map<String, Any?> = mapOf(
        "id" to r.id, "name" to r.name, "geoLat" to r.lat, "geoLng" to r.lng,
        "driveThru" to ("driveThru" in r.filters), "garden" to ("garden" in r.filters),
        "twentyFourHoursOpen" to ("twentyFourHoursOpen" in r.filters), "playground" to ("playground" in r.filters),
        "pizzaPieces" to ("pizzaPieces" in r.filters), "wifi" to ("wifi" in r.filters), "fillUp" to ("fillUp" in r.filters),
        "delivery" to ("DELIVERY" in r.deliveryTypes), "takeaway" to ("TAKEAWAY" in r.deliveryTypes),
        "dineIn" to ("DINE_IN" in r.deliveryTypes), "restaurantType" to r.type, "addressCity" to r.city,
        "addressStreet" to r.street, "addressStreetNo" to r.streetNo, "addressPostalCode" to r.postalCode, "filters" to filters(r)
    )

    private val days = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")

    /** Opening of [r] on [date] as instants, or null when it is closed that day. */
    fun openPeriod(r: RestaurantData, date: LocalDate, zone: ZoneId): Pair<Instant, Instant>? {
        val h = r.hours[days[date.dayOfWeek.value - 1]] ?: return null
        return date.atTime(LocalTime.parse(h[0])).atZone(zone).toInstant() to date.atTime(LocalTime.parse(h[1])).atZone(zone).toInstant()
    }

    fun restaurantDetails(r: RestaurantData, type: String, now: Instant, zone: ZoneId): Map<String, Any?> {
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'").withZone(ZoneOffset.UTC)
        val today = now.atZone(zone).toLocalDate()
        val openHours = (0L..6L).mapNotNull { openPeriod(r, today.plusDays(it), zone) }
            .map { mapOf("openFrom" to fmt.format(it.first), "openTo" to fmt.format(it.second)) }
        val week = DayOfWeek.values().flatMap { d ->
            val h = r.hours[days[d.value - 1]]
            val n = d.name.lowercase().replaceFirstChar { it.uppercase() }.take(3)
            listOf("open${n}From" to (h?.get(0) ?: ""), "open${n}To" to (h?.get(1) ?: ""))
        }
        return mapOf(
            "id" to r.id, "name" to r.name, "lat" to r.lat, "lng" to r.lng, "brand" to "PH", "addressCity" to r.city,
            "addressStreet" to r.street, "addressStreetNo" to r.streetNo, "addressPostalCode" to r.postalCode, "phoneNo" to r.phoneNo,
            "delivery" to ("DELIVERY" in r.deliveryTypes), "takeaway" to ("TAKEAWAY" in r.deliveryTypes),
            "dineIn" to ("DINE_IN" in r.deliveryTypes), "takeout" to ("TAKEOUT" in r.deliveryTypes),
            "prepareMealTime" to (r.prepareMealTime[type] ?: 0), "openHours" to openHours, "mpk" to r.mpk,
            "closeAllDay" to (openPeriod(r, today, zone) == null), "filters" to filters(r)
        ) + week
    }

    // ---- menu and prices ----

    fun paymentTypes(r: RestaurantData, type: String) = r.paymentTypes.filter { it != "CARD_DEL" || type == "DELIVERY" }

    private fun fee(r: RestaurantData) = ProductData(menu.deliveryFee.id, menu.deliveryFee.name, r.deliveryFee, 1,
        additionalProperties = mapOf("DELIVERY_FEE_PRODUCT" to "true", "DISABLED_QUANTITY_CHANGE" to "true"))

    /** The product as [r] sells it for [type], or null when it does not. */
    fun product(r: RestaurantData, type: String, id: Int): ProductData? =
        if (id == menu.deliveryFee.id) fee(r).takeIf { type == "DELIVERY" && r.deliveryFee.signum() > 0 }
        else products[id]?.takeIf { it.id !in r.unavailableProducts }

    fun restaurantMenu(r: RestaurantData, type: String): Map<String, Any?> {
        fun category(c: CategoryData, list: List<ProductData>) = mapOf(
            "id" to c.id, "name" to c.name, "statId" to (c.statId ?: c.name), "description" to c.description,
            "priority" to c.priority, "subCategories" to c.subCategories, "upsellType" to c.upsellType, "upsellRules" to c.upsellRules,
            "products" to list.filter { it.id !in r.unavailableProducts }.associate { it.id to productJson(it, null) }
        )
        val extras = menu.extrasCategories.map { category(it, it.products) } +
            listOfNotNull(product(r, type, menu.deliveryFee.id)?.let {
                category(CategoryData(menu.deliveryFee.categoryId, "Dostawa", "DELIVERY", 99, products = listOf(it)), listOf(it))
            })
        return mapOf(
            "minOrderValue" to (if (type == "DELIVERY") r.minOrderValue else BigDecimal.ZERO),
            "availablePaymentTypes" to paymentTypes(r, type),
            "menu" to mapOf(
                "categories" to menu.categories.map { category(it, it.products) }, "upsellCategories" to menu.upsellCategories.map { category(it, it.products) },
                "extrasCategories" to extras, "condimentsCategories" to emptyList<Any>(),
                "checkboxCondimentsCategories" to emptyList<Any>(), "lastmod" to menu.lastmod, "restaurantId" to r.id
            )
        )
    }

    /** What the client chose: per option id, the chosen items' JSON by product id; options it did not send keep the menu's defaults. */
    private fun choices(p: ProductData, sent: JsonNode?): Map<Int, Map<Int, JsonNode?>> {
        val config = sent?.get("productConfig")?.takeIf { it.isArray && it.size() > 0 }
        return p.options.mapNotNull { options[it] }.associate { o ->
            val sentOption = config?.firstOrNull { it.path("optionId").asInt() == o.optionId }
            val chosen = if (sentOption == null) o.items.filter { it.productId in p.defaults }.associate { it.productId to null }
            else sentOption.path("availableItems").filter { it.path("isDefault").asBoolean() }
                .filter { i -> o.items.any { it.productId == i.path("productId").asInt() } }
                .associate { it.path("productId").asInt() to it }
            if (o.singleChoice && chosen.size > 1) throw ApiError("productConfig", "error.product.config", "Wybierz jedną pozycję: ${o.optionTitle}")
            o.optionId to if (o.singleChoice && chosen.isEmpty()) o.items.filter { it.productId in p.defaults }.associate { it.productId to null } else chosen
        }.also { chosen ->
            val toppings = p.additionalProperties["TOPPING_OPTION_ID"]?.toInt()?.let { chosen[it] } ?: emptyMap()
            val max = p.additionalProperties["MAX_TOPPINGS"]?.toInt() ?: 8
            if (toppings.size > max)
                throw ApiError("productConfig", "error.product.maxToppings", "Możesz wybrać najwyżej $max składników")
        }
    }

    private fun doubled(item: ItemData, sent: JsonNode?) = item.doublePrice != null && sent?.path("isDouble")?.asBoolean() == true

    /** The price of one piece: the menu price, plus each chosen item beyond the recipe (a recipe item only for its doubling), plus the extras of nested products. */
    fun unitPrice(p: ProductData, sent: JsonNode?): BigDecimal {
        var price = p.price
        for ((optionId, chosen) in choices(p, sent)) {
            val option = options.getValue(optionId)
            for ((itemId, sentItem) in chosen) {
                val item = option.items.first { it.productId == itemId }
                val charge = if (doubled(item, sentItem)) item.doublePrice!! else item.price
                price += (charge - if (itemId in p.defaults) item.price else BigDecimal.ZERO).max(BigDecimal.ZERO)
                if (item.nested) products[itemId]?.let { price += unitPrice(it, sentItem?.get("nestedProduct")) - it.price }
            }
        }
        return price.setScale(2, RoundingMode.HALF_UP)
    }

    /** The product in the app's ProductObject shape, with the client's choices marked and its price computed from them. */
    fun productJson(p: ProductData, sent: JsonNode?): Map<String, Any?> {
        val chosen = choices(p, sent)
        val config: List<Map<String, Any?>> = p.options.mapNotNull { options[it] }.map { o ->
            mapOf<String, Any?>(
                "optionId" to o.optionId, "optionNum" to o.optionNum, "optionTitle" to o.optionTitle, "singleChoice" to o.singleChoice,
                "availableItems" to o.items.map { item ->
                    val isChosen = chosen[o.optionId]?.containsKey(item.productId) == true
                    val sentItem = chosen[o.optionId]?.get(item.productId)
                    val nested = if (item.nested) products[item.productId] else null
                    mapOf<String, Any?>(
                        "productId" to item.productId, "name" to (item.name ?: products[item.productId]?.name ?: ""),
                        "isDefault" to isChosen, "isDouble" to (isChosen && doubled(item, sentItem)), "price" to item.price,
                        "unitPrice" to item.price, "quantity" to (if (isChosen) 1 else 0), "productType" to (nested?.productType ?: 1),
                        "isAvailable" to true, "nestedProduct" to nested?.let { productJson(it, sentItem?.get("nestedProduct")) },
                        "additionalProperties" to (item.doublePrice?.let { mapOf("CAN_BE_DOUBLE" to "true", "DOUBLE_PRICE" to it.toPlainString()) } ?: emptyMap<String, String>())
                    )
                }
            )
        }
        return mapOf<String, Any?>(
            "id" to p.id, "name" to p.name, "price" to unitPrice(p, sent), "isProductAvailable" to true, "description" to p.description,
            "productType" to p.productType, "optionNum" to 0, "extrasCategoriesId" to p.extrasCategoriesId, "productConfig" to config,
            "additionalProperties" to p.additionalProperties, "statId" to (p.statId ?: p.name), "subCategoryId" to p.subCategoryId,
            "priority" to p.priority, "tags" to emptyList<String>(), "media" to emptyList<Any>(),
            "addInContext" to sent?.get("addInContext")?.takeIf { it.isTextual }?.asText()
        )
    }
}
