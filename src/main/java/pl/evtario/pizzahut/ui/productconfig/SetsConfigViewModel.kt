/*
 * Builds the list of set choices for a configurable set product and turns the picked set into a
 * new basket draft. Creating the view model subscribes to the repository's current menu. Each menu
 * emission starts a subscription to the basket position draft, and every draft emission rebuilds
 * screenItems. optionsOnClick moves the check mark. submitProductConfig requests the checked set's
 * configuration and copies the current draft's default choices into it. evaluatePriceAndSubmit
 * then requests that adjusted product's configuration, stores the result as the new draft and
 * fires submitEvent. isLoading and errorEvent report on both requests.
 */
package pl.evtario.pizzahut.ui.productconfig

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hadilq.liveevent.LiveEvent
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.RestaurantMenu
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productconfig.items.SetConfigScreenItem
import pl.evtario.pizzahut.util.deepCopy
import pl.evtario.pizzahut.util.mutableLiveData
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class SetsConfigViewModel(private val restaurantRepository: RestaurantRepository, private val analyticsHelper: AnalyticsHelper) : ViewModel() {
    val errorEvent: LiveEvent<String> = LiveEvent()
    val submitEvent: LiveEvent<Unit> = LiveEvent()
    val isLoading = mutableLiveData(false)
    /**
     * Set only inside the menu subscription, so generateScreenItems must not run before the first
     * menu arrives.
     */
    lateinit var menu: RestaurantMenu

    val productDraft: BehaviorSubject<ProductObject> = BehaviorSubject.create()
    /**
     * Both disposables start already disposed, so calling dispose() in init or onCleared does
     * nothing before a real subscription exists.
     */
    private var basketPositionDisposable: Disposable = Disposables.disposed()
    private var menuDisposable: Disposable = Disposables.disposed()
    val screenItems: BehaviorSubject<List<SetConfigScreenItem>> = BehaviorSubject.create()

    init {
        menuDisposable = restaurantRepository.getCurrentMenu().subscribe {
            menu = it
            // Assigned inside the menu subscription, so the screen items are built only after menu
            // is set. A later menu emission disposes the previous subscription first.
            basketPositionDisposable.dispose()
            basketPositionDisposable = restaurantRepository.basketPositionDraft.subscribe {
                generateScreenItems(it)
            }
        }
        // The !! needs the draft subject to already hold a value when the view model is created,
        // otherwise construction throws.
        productDraft.onNext(restaurantRepository.basketPositionDraft.value!!.product.deepCopy())

    }

    override fun onCleared() {
        super.onCleared()
        // The currentMenu and basket draft subscriptions are disposed. The ones made on submit
        // are not held here.
        menuDisposable.dispose()
        basketPositionDisposable.dispose()
    }

    private fun generateScreenItems(basketPosition: BasketPosition) {
        val product = basketPosition.product
        val optionList = mutableListOf<SetConfigScreenItem>()
        // Products that are not configurable sets get an empty list, which clears any items shown
        // before.
        if (menu.menu.itsConfigurableSetProduct(product.id)) {
            // Only the first subcategory id is used; a null or empty list also leads to an empty
            // item list.
            product.subCategoryId?.firstOrNull()?.let { subCategoryId ->
                val availableSets = menu.menu.getSetForProduct(subCategoryId)
                availableSets.forEachIndexed { index, productObject ->
                    var placement = RecyclerItemPlacement.MIDDLE
                    // Later checks override earlier ones: three sets give TOP, MIDDLE, BOTTOM, and
                    // a single set goes TOP, then BOTTOM, then SINGLE.
                    if (index == 0)
                        placement = RecyclerItemPlacement.TOP
                    if (index == availableSets.size - 1)
                        placement = RecyclerItemPlacement.BOTTOM
                    if (availableSets.size == 1)
                        placement = RecyclerItemPlacement.SINGLE
                    // The set whose id equals the draft product's id starts checked.
                    optionList.add(SetConfigScreenItem(product.id == productObject?.id, placement, productObject))
                }
            }

        }
        screenItems.onNext(optionList)
    }

    fun optionsOnClick(option: SetConfigScreenItem) {
        // Items are changed in place and the same list is re-emitted. An option with a null
        // productObject matches every item with a null productObject.
        screenItems.value!!.forEach {
            if (option.productObject?.id == it.productObject?.id)
                it.checked = true
            else
                it.checked = false
        }

        screenItems.onNext(screenItems.value)
    }

    fun submitProductConfig() {
        // The cast throws if the draft is empty; the copy is read only for its default choices.
        val originalProduct = (restaurantRepository.basketPositionDraft.value as BasketPosition).product.deepCopy()
        // If no item is checked, nothing is requested and no event fires.
        val selectedOption = screenItems.value!!.firstOrNull { it.checked }?.productObject?.copy()
        if(selectedOption!= null){
            // isLoading follows each state. An error sends its message to errorEvent, and content
            // with data goes on to the default copying.
            lce(restaurantRepository.getProductConfiguration(selectedOption))
                .subscribe { it ->
                    if (it.isLoading)
                        isLoading.value = true
                    else if (it.isError) {
                        isLoading.value = false
                        errorEvent.value = it.message
                    } else {
                        isLoading.value = false
                        it.data?.let { configuratedProduct ->
                            // carry the default choices of the current draft over to the selected set
                            originalProduct.productConfig?.forEach {
                                it.availableItems?.forEach {
                                    // For example, if default item A has nested B as default and C
                                    // not, the result gets nested (A,B,true), (A,C,false), then A
                                    // set as default.
                                    if (it.isDefault) {
                                        // Captured here because the inner lambdas shadow it.
                                        val productId = it.productId

                                        it.nestedProduct?.productConfig?.forEach {
                                            it.availableItems?.forEach {
                                                if (it.isDefault)
                                                    configuratedProduct.setNestedOptionIsDefault(
                                                        productId,
                                                        it.productId,
                                                        true
                                                    )
                                                else
                                                    configuratedProduct.setNestedOptionIsDefault(
                                                        productId,
                                                        it.productId,
                                                        false
                                                    )

                                            }
                                        }
                                        configuratedProduct.setOptionIsDefault(it.productId, true)
                                    } else
                                        configuratedProduct.setOptionIsDefault(it.productId, false)
                                }
                            }
                            evaluatePriceAndSubmit(configuratedProduct)
                        }
                    }
                }
        }
    }

    private fun evaluatePriceAndSubmit(configuratedProduct: ProductObject) {
        lce(restaurantRepository.getProductConfiguration(configuratedProduct))
            .subscribe { it ->
                if (it.isLoading)
                    isLoading.value = true
                else if (it.isError) {
                    isLoading.value = false
                    errorEvent.value = it.message
                } else {
                    isLoading.value = false
                    it.data?.let { productWithPrice ->
                        restaurantRepository.createBasketPositionDraftFor(productWithPrice)
                        analyticsHelper.viewItem(productWithPrice)
                        // Fired only after the new draft is created and the view is logged, so
                        // observers see the updated draft.
                        submitEvent.value = Unit

                    }
                }
            }
    }
}
