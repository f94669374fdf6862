/*
 * Turns the categories loaded through RestaurantRepository into the row list shown on the menu
 * screen, and exposes basket, address and restaurant data to that screen. loadMenu stores the
 * fetched menu and its categories. Assigning either categories or expandedCategoryIds reruns
 * generateScreenItems, which publishes a fresh list on screenItems. The expansion state survives
 * recreation through a Bundle, and a product picked in default-menu mode is carried in
 * RestaurantRepository.productForDelivery until addProductFromDefaultMenu looks it up in the newly
 * loaded categories.
 */
package pl.evtario.pizzahut.ui.menu

import android.app.Application
import android.location.Location
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.RestaurantMenu
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItem
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemBanner
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemCategory
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemDummy
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPhoto
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPizzaFestival
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemProduct
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPromoProduct
import pl.evtario.pizzahut.util.getDimen
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement
import timber.log.Timber

class MenuScreenViewModel(
    app: Application,
    val addressRepository: AddressRepository,
    private val restaurantRepository: RestaurantRepository,
    private val analyticsHelper: AnalyticsHelper
) : AndroidViewModel(app) {

    companion object {
        const val STATE_EXPANDED_LIST = "STATE_EXPANDED_LIST"
    }

    /**
     * Passed to getMenu and into every product row; when true, collapsed categories get a photo
     * row instead of nothing.
     */
    var defaultRestaurantMenuMode = false
    /**
     * Assigned only inside loadMenu's map step, which runs before categories is set, so rows built
     * from loaded categories can safely read it; reading it before the first emission throws.
     */
    lateinit var menu: RestaurantMenu
    /**
     * Read only while rows are built, so changing it alone does not rebuild the list.
     */
    var isDineIn: Boolean? = null
    /**
     * Every assignment rebuilds the rows, even when the new set equals the old one.
     */
    var expandedCategoryIds: Set<Int> = setOf()
        set(value) {
            field = value
            generateScreenItems()
        }

    private var categories: List<Category> = listOf()
        set(value) {
            field = value
            generateScreenItems()
        }

    /**
     * Replays the latest row list to each new subscriber and holds no value until the first
     * rebuild.
     */
    val screenItems = BehaviorSubject.create<List<MenuScreenItem>>()
    /**
     * Both values are computed once at construction and do not follow later repository changes.
     */
    val addressBox = getMenuAddressBox()
    val currentDeliveryType: DeliveryType = addressRepository.currentDeliveryType

    /**
     * Counts basket lines, not the quantities inside them.
     */
    fun basketProductsCounterObservable(): Observable<Int> =
        restaurantRepository.orderBasket.map { it.basket.basketLines.size }

    fun getRestaurantId() = addressRepository.currentRestaurant?.id

    /**
     * The returned Flowable is lazy: isDineIn is stored at once, but menu and categories change
     * only once a subscriber receives data.
     */
    fun loadMenu(isDineIn: Boolean? = null): Flowable<Lce<List<Category>>> {
        this.isDineIn = isDineIn

        val categoriesFlowable = restaurantRepository.getMenu(defaultRestaurantMenuMode)
            .map {
                this.menu = it
                // A menu without categories yields an empty list, leaving at most the dine-in
                // banner.
                return@map it.menu.categories ?: emptyList()
            }
            .doOnNext { categories = it }

        return categoriesFlowable.lce()
    }

    // Multiple expanded categories are not supported.
    private fun expandAllCategories() {
        throw IllegalStateException("Can't use this when MULTIPLE_EXPANDED_CATEGORIES is false.")
    }

    /**
     * Acts only outside default-menu mode and only when the repository holds a pending product.
     * That product is cleared before the search, so a second call returns NO_PRODUCT_TO_ADD. The
     * first category entry whose key equals the product id wins.
     */
    fun addProductFromDefaultMenu(): Pair<ProductFromDefaultResult, ProductObject?> {
        // after changing mode product is found
        if (!defaultRestaurantMenuMode) {
            restaurantRepository.productForDelivery?.let { productForDelivery ->
                restaurantRepository.productForDelivery = null
                categories.forEach {
                    it.products.entries.forEach {
                        if (it.key == productForDelivery.id) {
                            Timber.d("found product added from default menu")
                            return Pair(ProductFromDefaultResult.FOUND, it.value)
                        }
                    }
                }
                return Pair(ProductFromDefaultResult.NOT_FOUND_IN_CURRENT_RESTAURANT, null)
            }
        }
        return Pair(ProductFromDefaultResult.NO_PRODUCT_TO_ADD, null)
    }

    /**
     * A configurable set product is hidden when any set for its first subcategory has a lower
     * priority than the product. A null set counts as priority 4, so a product with priority 5 is
     * hidden, while one with priority 3 is not.
     */
    fun isSmallProductFromSet(product: ProductObject): Boolean {
        if (!menu.menu.itsConfigurableSetProduct(product.id)) return false

        product.subCategoryId?.firstOrNull()?.let { id ->
            // check if there are any small sets here
            menu.menu.getSetForProduct(id).forEach {
                val priority = it?.priority ?: 4
                if (priority < product.priority) {
                    Timber.e("Hidden set product " + product.name)
                    return true
                }
            }
        }

        return false
    }

    /**
     * Each category emits a header, then its product rows if expanded, or a photo row in default
     * mode, then two spacer rows. Analytics logs a list view for every expanded category on every
     * rebuild.
     */
    private fun generateScreenItems() {
        val newItems = mutableListOf<MenuScreenItem>()
        if (isDineIn == true) {
            newItems.add(MenuScreenItemBanner(0, 0, RecyclerItemPlacement.TOP))
        }

        categories.forEach { category ->
            newItems.add(
                MenuScreenItemCategory(
                    category.id, 0,
                    RecyclerItemPlacement.TOP,
                    category,
                    expandedCategoryIds.contains(
                        category.id
                    )
                )
            )

            if (expandedCategoryIds.contains(category.id)) {
                analyticsHelper.viewItemList(category.statId)
                // An expanded category with this statId gets an extra festival row ahead of its
                // products.
                if (category.statId == "SECOND PIZZA -50%") {
                    newItems.add(
                        MenuScreenItemPizzaFestival(
                            0,
                            0,
                            RecyclerItemPlacement.MIDDLE
                        )
                    )
                }

                category.products.entries.forEach { productEntry ->
                    if (!isSmallProductFromSet(productEntry.value) && productEntry.value.statId != "HALF IN HALF" && productEntry.value.statId != "HALF - HALF" && productEntry.value.statId != "HALF AND HALF PIZZA") {
                        // Priorities at or above the threshold get the promo layout.
                        if (productEntry.value.priority >= Const.PRODUCT_PROMO_PRIORITY_THRESHOLD) {
                            newItems.add(
                                MenuScreenItemPromoProduct(
                                    productEntry.value.id,
                                    category.id,
                                    RecyclerItemPlacement.MIDDLE,
                                    defaultRestaurantMenuMode,
                                    productEntry.value
                                )
                            )
                        } else {
                            newItems.add(
                                MenuScreenItemProduct(
                                    productEntry.value.id,
                                    category.id,
                                    RecyclerItemPlacement.MIDDLE,
                                    defaultRestaurantMenuMode,
                                    productEntry.value
                                )
                            )
                        }
                    }
                }
            } else if (defaultRestaurantMenuMode) {
                newItems.add(
                    MenuScreenItemPhoto(
                        category.id, 0, RecyclerItemPlacement.MIDDLE,
                        category.description.replace("\\s".toRegex(), "")
                    )
                )
            }

            // The first spacer closes the category card with zero height; the second adds the
            // list-spacing dimension between categories.
            newItems.add(
                MenuScreenItemDummy(
                    category.id, 0,
                    RecyclerItemPlacement.BOTTOM,
                    0
                )
            )
            newItems.add(
                MenuScreenItemDummy(
                    category.id, 0,
                    RecyclerItemPlacement.NONE,
                    getDimen(R.dimen.menu_screen_list_spacing).toInt()
                )
            )
        }
        screenItems.onNext(newItems)
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Only the ids are saved, as an int array.
        outState.putIntArray(STATE_EXPANDED_LIST, expandedCategoryIds.toIntArray())
    }

    fun onRestoreInstanceState(state: Bundle?) {
        // A null bundle leaves the state untouched, while a bundle without the key resets it to
        // empty and triggers a rebuild.
        state?.let {
            expandedCategoryIds =
                it.getIntArray(STATE_EXPANDED_LIST)?.toSet() ?: setOf()
        }
    }

    fun setCurrentProduct(productObject: ProductObject) {
        // Creates the basket draft for the product before logging the item view.
        restaurantRepository.createBasketPositionDraftFor(productObject)
        analyticsHelper.viewItem(productObject)
    }

    fun reset() {
        expandedCategoryIds = setOf()
    }

    /**
     * Outcome of addProductFromDefaultMenu, returned alongside the found product or null.
     */
    enum class ProductFromDefaultResult {
        NO_PRODUCT_TO_ADD,
        NOT_FOUND_IN_CURRENT_RESTAURANT,
        FOUND
    }

    fun isBasketEmpty(): Observable<Boolean> =
        restaurantRepository.orderBasket.map { it.basket.basketLines.isEmpty() }

    fun isMealDealCategoryExpanded(): Boolean {
        // Checks the first expanded category in list order.
        return categories.firstOrNull { expandedCategoryIds.contains(it.id) }?.statId == Const.MEAL_DEALS_STAT_ID
    }

    fun getExpandedCategoryStatId(): String? =
        categories.firstOrNull { expandedCategoryIds.contains(it.id) }?.statId

    fun setProductForDelivery(item: ProductObject) {
        restaurantRepository.productForDelivery = item
    }

    /**
     * Collapsing removes only that id, while expanding replaces the whole set, so toggling keeps
     * at most one category open. For example, {3} becomes {5} after toggling 5, then {} after
     * toggling 5 again.
     */
    fun toggleCategoryExpanded(categoryId: Int) {
        if (expandedCategoryIds.contains(categoryId)) {
            expandedCategoryIds = expandedCategoryIds.minus(categoryId)
        } else {
            expandedCategoryIds = setOf(categoryId)
        }
    }

    fun getRestaurantLocation(): Location? {
        // Coordinates default to 0.0 and are logged, but the location is returned only when the
        // restaurant address has one.
        var location = Location("gps")
        location.latitude = addressRepository.currentRestaurantAddress.location?.latitude ?: 0.0
        location.longitude = addressRepository.currentRestaurantAddress.location?.longitude ?: 0.0
        Timber.e("current location ${location.latitude} ${location.longitude}")
        if (addressRepository.currentRestaurantAddress.location == null) {
            return null
        }
        return location
    }

    private fun getMenuAddressBox(): MenuAddressBox {

        // In delivery mode the first line is street and house number, with "/apartment" appended
        // when apartNumber is present: house 12 and apartment 4 give "12/4". Otherwise both lines
        // describe the current restaurant.
        return if (addressRepository.currentDeliveryType == DeliveryType.DELIVERY) {
            val apartNumberEmpty = addressRepository.currentAddress.apartNumber?.let {
                "/$it"
            }.orEmpty()

            MenuAddressBox(
                "${addressRepository.currentAddress.street} ${addressRepository.currentAddress.houseNumber}$apartNumberEmpty",
                "${addressRepository.currentAddress.zipCode} ${addressRepository.currentAddress.city}",
                true
            )
        } else {
            MenuAddressBox(
                addressRepository.currentRestaurant?.name,
                "${addressRepository.currentRestaurant?.addressStreet} ${addressRepository.currentRestaurant?.addressStreetNo}, ${addressRepository.currentRestaurant?.addressPostalCode} ${addressRepository.currentRestaurant?.addressCity}",
                true
            )
        }
    }

    /**
     * Both branches of getMenuAddressBox set pinVisible to true.
     */
    data class MenuAddressBox(
        val firstLine: String?,
        val secondLine: String?,
        val pinVisible: Boolean
    )

    enum class AddressBoxClickAction { NONE, OPEN_CITY_LIST, OPEN_MAP }
}
