/*
 * Backs the product details screen by turning the repository's draft basket position into a sorted
 * list of screen items and turning user edits into changes of that draft. On each menu from the
 * repository it resubscribes to the draft, and every draft emission rebuilds the items through
 * generateScreenItems and pushes them to screenItems. Quantity, favourite and tab changes mutate
 * the draft in place and ask the repository to republish it. Option edits deep-copy the product,
 * upload the copy, and on a non-null answer store it in the draft, reprice it and republish. Three
 * AsyncSubjects carry one-shot popup signals to the screen.
 */
package pl.evtario.pizzahut.ui.product

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.AsyncSubject
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.math.BigDecimal
import java.util.SortedMap
import java.util.UUID
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.OptionProductItem
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.ProductOptionOptions
import pl.evtario.pizzahut.api.RestaurantMenu
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.ProductPopupData
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemChoiceSetSize
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemDescription
import pl.evtario.pizzahut.ui.product.items.Mode
import pl.evtario.pizzahut.ui.product.items.ProductItemAction
import pl.evtario.pizzahut.ui.product.items.ProductScreenItem
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemAction
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemCheckbox
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemChoice
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemComment
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemNameAndQuantity
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemPhoto
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemTabs
import pl.evtario.pizzahut.util.deepCopy
import pl.evtario.pizzahut.util.getString

class ProductDetailsScreenViewModel(
    private val restaurantRepository: RestaurantRepository,
    private val addressRepository: AddressRepository,
    private val analyticsHelper: AnalyticsHelper
) : ViewModel() {

    /**
     * Latest menu from the repository, null until the first menu arrives; read when building set
     * sizes and by the festival check.
     */
    var menu: RestaurantMenu? = null
    /**
     * Both disposables start already disposed, so the dispose calls in init and onCleared can run
     * before anything was subscribed.
     */
    private var basketPositionDisposable: Disposable = Disposables.disposed()
    private var menuDisposable: Disposable = Disposables.disposed()
    /**
     * Index of the nested-product tab shown; generateScreenItems uses it to index its list of
     * nested option groups, so it must stay below that list's size. Setting it republishes the
     * draft, which rebuilds the items for the new tab.
     */
    var selectedNestedProductIndex: Int = 0
        set(value) {
            field = value
            updateData()
        }

    /**
     * Option ids treated as pizza bases, matched for the corona and San Francisco signals and in
     * changeToSanfrancisco.
     */
    private val pizzaBaseIds = arrayOf(2, 102, 202)
    private val useDirectButtonsForOptionIds = arrayOf(1, 2)
    /**
     * Product ids of the items that changeToSanfrancisco makes default inside the pizza base
     * group.
     */
    private val sansfranciscoIds = arrayOf(434, 523, 533, 612, 622)

    /**
     * Product ids for which generateScreenItems raises the epic pizza popup signal.
     */
    private val epicPizzaPopupIds = arrayOf(
        61500242, 61500902, 61500302,
        61500244, 61500904, 61500304,
        61500243, 61500903, 61500303
    )

    val epicCategoryIds = arrayOf(2383, 2384, 2385)

    private val myBoxIds = Const.MY_BOX_IDS

    /**
     * An AsyncSubject hands subscribers only its last value, and only after onComplete.
     * generateScreenItems completes all three on its first run, so later runs cannot change what
     * they emit. The Int subjects carry an item count taken when a pizza base option was seen.
     */
    var isSanfranciscoEnabled = AsyncSubject.create<Int>()
    var isCoronaPizzaEnabled = AsyncSubject.create<Int>()
    var isEpicPizzaPopupEnabled = AsyncSubject.create<Boolean>()

    // Screen items to be displayed on ProductScreen
    val screenItems = BehaviorSubject.create<List<ProductScreenItem>>()

    // Events to be performed by ProductScreen, like open config pages
    val action = PublishSubject.create<ActionShowConfigPage>()

    init {
        menuDisposable = restaurantRepository.getCurrentMenu().subscribe {
            menu = it

            // Each new menu assigns a fresh draft subscription over the previous one. The earlier
            // subscription is disposed first, so only the latest one regenerates items.
            basketPositionDisposable.dispose()
            basketPositionDisposable = restaurantRepository.basketPositionDraft.subscribe { basketPosition ->
                generateScreenItems(basketPosition)
            }
        }
    }

    /**
     * Property initialisers run in declaration order, after the init block, so this keeps whatever
     * menu held at construction; later menus do not change it.
     */
    private val festivalCategoryId :Int? = menu?.menu?.festivalCategoryId

    /**
     * Creates the basket position draft for the given product
     * and reports the product view to analytics.
     */
    fun setCurrentProduct(productObject: ProductObject) {
        restaurantRepository.createBasketPositionDraftFor(productObject)
        analyticsHelper.viewItem(productObject)
    }

    /**
     * Adds the current basket position draft to the shopping cart,
     * then optionally loads the extras valid for the product.
     */
    fun addProductToBasket(addExtras: Boolean = true): Flowable<Lce<ProductPopupData>> {
        // The extras lookup starts only once the add emits, and reads the draft's extras
        // categories at that moment. Without extras, an empty list with false is emitted instead.
        return lce(
            restaurantRepository.addCurrentBasketPositionToBasket().switchMap {
                if (addExtras)
                    restaurantRepository.getValidExtrasIdsForCurrentProduct(
                        restaurantRepository.basketPositionDraft.value.product.extrasCategoriesId
                    )
                else
                    Flowable.just(ProductPopupData(listOf(), false))
            })
    }

    override fun onCleared() {
        super.onCleared()

        // Stops menu updates first so no new draft subscription can be created, then drops the
        // current one.
        menuDisposable.dispose()
        basketPositionDisposable.dispose()
    }

    fun basketProductsCounterObservable(): Observable<Int> {
        // Counts basket lines, not the summed quantities inside them.
        return restaurantRepository.orderBasket.map {
            it.basket.basketLines.size
        }
    }

    val basketPositionObservable
        get() = restaurantRepository.basketPositionDraft

    val productName: String
        get() = restaurantRepository.basketPositionDraft.value.product.name

    val productStatId: String
        get() = restaurantRepository.basketPositionDraft.value.product.statId ?: ""

    fun toggleFavorite() {
        // Flips the flag on the draft's own product, with no copy or upload, then republishes.
        val product = restaurantRepository.basketPositionDraft.value.product
        product.favouriteProduct = !product.favouriteProduct
        updateData()
    }

    fun increaseQuantity() {
        val basketPosition = restaurantRepository.basketPositionDraft.value
        basketPosition.quantity += 1
        basketPosition.recalculatePositionPrice()

        updateData()
    }

    fun decreaseQuantity() {
        val basketPosition = restaurantRepository.basketPositionDraft.value
        // Quantity never drops below 1; the draft is republished even when nothing changed.
        if (basketPosition.quantity > 1) {
            basketPosition.quantity -= 1
            basketPosition.recalculatePositionPrice()
        }

        updateData()
    }

    private fun updateData() {
        // Asks the repository to republish the current draft; the draft subscription from init
        // then rebuilds the screen items.
        restaurantRepository.publishBasketPositionUpdate()
    }

    /**
     * Builds every item for one draft. Fixed items use negative optionNum values (photo -6,
     * description -5, size -3, name -2, checkboxes and action -1), and the note uses
     * Int.MAX_VALUE. The final sort therefore places them around the option choices, which keep
     * their own optionNum.
     */
    private fun generateScreenItems(basketPosition: BasketPosition) {
        val product = basketPosition.product
        val items = mutableListOf<ProductScreenItem>()

        // Filled by prepareOptionsForProduct with the groups whose default items carry a nested
        // product. One entry is added per such default item, so a group can appear more than once.
        val nestedProducts = mutableListOf<ProductOptionOptions>()

        val options = prepareOptionsForProduct(product, nestedProducts)

        // The photo's list of nested names follows nestedProducts order and uses an empty name for
        // a group with no default item.
        if (product.productType == 4 && nestedProducts.isNotEmpty()) {
            // Combo with nested products: the photo item also gets
            // the names of the default nested items
            items.add(
                ProductScreenItemPhoto(
                    -6,
                    product.detailImageUrl,
                    product.favouriteProduct,
                    nestedProducts.map { it.availableItems?.firstOrNull { it.isDefault }?.name ?: "" },
                    selectedNestedProductIndex
                )
            )
        } else
            items.add(
                ProductScreenItemPhoto(
                    -6,
                    product.detailImageUrl,
                    product.favouriteProduct
                )
            )

        product.description?.let { description ->
            items.add(
                ProductScreenItemDescription(
                    -5,
                    description
                )
            )
        }

        // Configurable set products get a size choice built from their subcategory set
        product.subCategoryId?.firstOrNull()?.let { subCategoryId ->
            menu?.let { menu ->
                if (menu.menu.itsConfigurableSetProduct(product.id)) {

                    // The set is looked up by the first subcategory id; the current size comes
                    // from mapping the product priority.
                    val set = menu.menu.getSetForProduct(subCategoryId)

                    items.add(
                        ProductScreenItemChoiceSetSize(
                            -3,
                            set,
                            getString(R.string.size),
                            restaurantRepository.mapPriorityToSize(product.priority)
                        )
                    )
                }
            }

        }

        // Quantity controls are enabled unless the product disables quantity changes.
        items.add(
            ProductScreenItemNameAndQuantity(
                -2,
                product.name,
                basketPosition.quantity,
                !product.isQuantityChangeDisabled()
            )
        )

        val optionsEntries = options.entries

        // Entries come in the sorted map's order, so index counts choices by optionNum, then
        // optionId.
        optionsEntries.forEachIndexed { index, option ->
            if (Const.PIZZA_CORONA_ENABLED &&
                pizzaBaseIds.contains(option.value.id)
            ) {
                // items.size is taken before this choice is added, so it is the choice's position
                // in the list before sorting.
                isCoronaPizzaEnabled.onNext(items.size)
            }

            // Marks every fourth choice of a My Box product, except near the end. With 10 options,
            // indices 3 and 7 qualify because 4 and 8 are below 9. With 8 options only index 3
            // qualifies, since 8 is not below 7.
            val includeInMyBox = myBoxIds.contains(product.id) &&
                (index + 1) % 4 == 0 && index + 1 < optionsEntries.size - 1

            items.add(
                ProductScreenItemChoice(
                    option.value.optionNum,
                    includeInMyBox,
                    option.value
                )
            )
        }

        // The San Francisco check runs only when the epic popup did not fire. It signals once per
        // pizza base option, and only outside edit mode; the value sent is items.size after all
        // choices were added.
        if (Const.EPIC_PIZZA_POPUP_ENABLED &&
            epicPizzaPopupIds.contains(product.id)) {
            isEpicPizzaPopupEnabled.onNext(true)
        } else if (Const.SAN_FRANCISCO_POPUP_ENABLED) {
            optionsEntries.forEach { (_, productOption) ->
                if (pizzaBaseIds.contains(productOption.id) && !isInEditProductMode()) {
                    isSanfranciscoEnabled.onNext(items.size)
                }
            }
        }

        // Completing here delivers each subject's last value, or completes it empty if it got
        // none. Any onNext on a completed AsyncSubject is ignored, so these signals are fixed by
        // the first build.
        isEpicPizzaPopupEnabled.onComplete()
        isSanfranciscoEnabled.onComplete()
        isCoronaPizzaEnabled.onComplete()

        product.doubleCheeseId?.let { doubleCheeseId ->
            // For combos the option is checked only when exactly two
            // of the default nested products have it set.
            val isSideTypeOptionDefaultItem =
                if (product.productType == 4) {
                    // For type 4, counts doubled matching items across the default nested
                    // products; exactly two matches turn the checkbox on. With no product config
                    // the let yields null, which is not 2, so it stays off.
                    product.productConfig?.let { config ->
                        val nestedProducts = defaultNestedProducts(config)
                        val allDefaultOptionItemsFromNestedOptions =
                            nestedProducts.map { nestedProductObject ->
                                nestedProductObject.productConfig
                                    .orEmpty()
                                    .flatMap {
                                        it.availableItems.orEmpty()
                                    }
                            }.flatMap { it }

                        allDefaultOptionItemsFromNestedOptions.count { optionItem ->
                            optionItem.productId == doubleCheeseId && optionItem.isDouble
                        }
                    } == 2
                } else {
                    // Otherwise the last matching item across all groups decides, and no match
                    // means unchecked.
                    product.productConfig?.flatMap {
                        it.availableItems.orEmpty()
                    }?.findLast { optionItem ->
                        optionItem.productId == doubleCheeseId
                    }?.isDouble ?: false
                }

            items.add(
                ProductScreenItemCheckbox(
                    -1,
                    getString(R.string.double_cheese),
                    isSideTypeOptionDefaultItem,
                    doubleCheeseId,
                    Mode.DOUBLE_CHEESE
                )
            )
        }

        product.cheeseMixId?.let { cheeseMixId ->
            // For combos the option is checked only when exactly two
            // of the default nested products have it selected.
            val isSideTypeOptionDefaultItem =
                if (product.productType == 4) {
                    // Same rule as for double cheese, but it counts matching items that are
                    // default rather than doubled.
                    product.productConfig?.let { config ->
                        val nestedProducts = defaultNestedProducts(config)
                        val allDefaultOptionItemsFromNestedOptions =
                            nestedProducts.map { nestedProductObject ->
                                nestedProductObject.productConfig
                                    .orEmpty()
                                    .flatMap {
                                        it.availableItems.orEmpty()
                                    }
                            }.flatMap { it }

                        allDefaultOptionItemsFromNestedOptions.count { optionItem ->
                            optionItem.isDefault && optionItem.productId == cheeseMixId
                        }
                    } == 2
                } else {
                    // The last matching item's default flag decides; with no match the box stays
                    // unchecked.
                    product.productConfig?.flatMap {
                        it.availableItems.orEmpty()
                    }?.findLast { optionItem ->
                        optionItem.productId == cheeseMixId
                    }?.isDefault ?:false
                }

            items.add(
                ProductScreenItemCheckbox(
                    -1,
                    getString(R.string.cheese_mix),
                    isSideTypeOptionDefaultItem,
                    cheeseMixId,
                    Mode.CHEESE_MIX
                )
            )
        }

        // Type 3 products that allow halves get an action item. Because the sort is stable, it
        // stays among the -1 checkboxes in insertion order.
        if (product.productType == 3 &&
            product.canBeHalfAndHalf()
        ) {
            items.add(
                ProductScreenItemAction(
                    -1,
                    getString(R.string.half_and_half),
                    ProductItemAction.CHANGE_TO_HALF_AND_HALF
                )
            )
        }

        if (nestedProducts.isNotEmpty()) {
            // Tab titles skip groups without a title, so the title list can be shorter than
            // nestedProducts, while the selected index still refers to nestedProducts.
            items.add(
                ProductScreenItemTabs(
                    nestedProducts.first().optionNum,
                    nestedProducts.mapNotNull { it.optionTitle },
                    selectedNestedProductIndex
                )
            )

            // Throws IndexOutOfBoundsException when selectedNestedProductIndex is not below
            // nestedProducts.size.
            nestedProducts[selectedNestedProductIndex].let { productOptionOptions ->
                productOptionOptions.availableItems?.forEach { optionItem ->
                    if (optionItem.isDefault) {
                        // Each default item of the selected group becomes its own one-entry choice
                        // with the first group's optionNum, so the stable sort keeps these right
                        // after the tabs.
                        val choiceOption = ProductOption(
                            productOptionOptions.optionId,
                            productOptionOptions.optionTitle ?: getString(R.string.unknown_product_config_group_name),
                            singleChoice = (productOptionOptions.singleChoice ?: true)
                        )

                        choiceOption.add(
                            optionItem.name
                        )

                        items.add(
                            ProductScreenItemChoice(
                                nestedProducts.first().optionNum,
                                false,
                                choiceOption
                            )
                        )
                    }
                }

                // Only the first default item's nested product is expanded. Its options are
                // prepared without a nested list and get the selected group's optionId as parent
                // id.
                productOptionOptions.availableItems?.firstOrNull {
                    it.isDefault
                }?.nestedProduct?.let { nestedProduct ->
                    val subOptions = prepareOptionsForProduct(
                        nestedProduct
                    ).entries

                    subOptions.forEach { entry ->
                        items.add(
                            ProductScreenItemChoice(
                                nestedProducts.first().optionNum,
                                false,
                                entry.value,
                                (productOptionOptions.optionId)
                            )
                        )
                    }
                }
            }
        }

        // The order note comes last, after every option.
        items.add(ProductScreenItemComment(Int.MAX_VALUE, basketPosition.notes ?: ""))

        if (items.size > 1)
            // sortBy is stable, so items with equal optionNum keep the order they were added in.
            items.sortBy {
                it.optionNum
            }

        // BehaviorSubject keeps this list for screens that subscribe later.
        screenItems.onNext(items)
    }


    /**
     * Turns a product's config groups into one ProductOption per optionId, listing the names of
     * default items only. Groups whose default items include a nested product are left out of the
     * result and passed to nestedProductOptions instead, when that list is given.
     */
    fun prepareOptionsForProduct(
        product: ProductObject,
        nestedProductOptions: MutableList<ProductOptionOptions>? = null
    ): SortedMap<Int, ProductOption> {
        val options = mutableMapOf<Int, ProductOption>()

        if (product.productConfig != null)
            for (productOptionOptions in product.productConfig!!) {
                // A repeated optionId reuses the option built for the earlier group, so the
                // default names of both groups are merged into one option.
                val choiceOption =
                    options[productOptionOptions.optionId] ?: ProductOption(
                        productOptionOptions.optionId,
                        productOptionOptions.optionTitle
                            ?: getString(R.string.unknown_product_config_group_name),
                        productOptionOptions.optionNum,
                        singleChoice = (productOptionOptions.singleChoice ?: true)
                    )

                // Renames the option to the generic ingredients title whenever its name differs
                // from this group's title. That happens when the title is null, because the name
                // is then the unknown-group text, or when a reused option came from a group with
                // another title.
                if (choiceOption.name != productOptionOptions.optionTitle) {
                    choiceOption.name = getString(R.string.product_ingredients)
                    choiceOption.description = getString(R.string.product_options_description)
                }

                var hasNestedProducts = false

                productOptionOptions.availableItems?.forEach { optionItem ->
                    if (optionItem.isDefault) {
                        // When the item carries a pizza size property, its value is formatted into
                        // the shown name together with the item name.
                        val extraPrice =
                            optionItem.additionalProperties?.get(OptionProductItem.PIZZA_SIZE)

                        val name =
                            when {
                                extraPrice != null -> getString(
                                    R.string.pizza_size_name,
                                    optionItem.name,
                                    extraPrice
                                )

                                else -> optionItem.name
                            }

                        choiceOption.add(
                            name
                        )

                        optionItem.nestedProduct?.let { nestedProduct ->
                            hasNestedProducts = true
                            // Added once per default item that has a nested product.
                            nestedProductOptions?.add(productOptionOptions)
                        }
                    }
                }

                // If an earlier group already stored this optionId, that entry stays in the map
                // even when this group has nested products.
                if (!hasNestedProducts)
                    options[productOptionOptions.optionId] = choiceOption
            }

        // Options are ordered by their optionNum, then by optionId. The comparator reads the
        // captured map, so two options with the same optionNum are ordered by optionId and both
        // survive in the sorted map. An option with no entry in the map sorts as 0.
        return options.toSortedMap(compareBy<Int>({ options[it]?.optionNum ?: 0 }, { it }))
    }

    /**
     * Sets the double cheese flag on the draft product's matching items
     * and uploads the new configuration.
     */
    fun setDoubleCheeseOption(productId: Int, isDouble: Boolean): Flowable<ProductObject> {
        // Works on a deep copy, so the draft keeps its old state until the upload answers.
        val product = deepCopy(restaurantRepository.basketPositionDraft.value.product)

        // For type 4, only items of the default nested products change, and only their doubled
        // flag. Otherwise every matching item in every group changes, and turning the flag on also
        // makes the item default.
        if (product.productType == 4) {
            product.productConfig?.let { productConfig ->
                defaultNestedProducts(productConfig)
                    .map { nestedProduct ->
                        nestedProduct
                            .productConfig
                            .orEmpty()
                            .flatMap { it.availableItems.orEmpty() }
                    }.flatMap { it }
                    .filter {
                        it.productId == productId
                    }.forEach {
                        it.isDouble  = isDouble
                    }
            }
        } else {
            product.productConfig?.forEach { productOption ->
                productOption.availableItems?.forEach {
                    if (it.productId == productId) {
                        it.isDouble = isDouble

                        if (isDouble)
                            it.isDefault = true
                    }
                }
            }
        }

        // Acts only on non-null results: it replaces the draft's product with the uploaded answer,
        // reprices, and republishes, which rebuilds the items.
        return restaurantRepository.uploadProductConfiguration(product).doOnNext {
            it?.let {
                val basketPosition = restaurantRepository.basketPositionDraft.value
                basketPosition.product = it
                basketPosition.recalculatePositionPrice()
                restaurantRepository.publishBasketPositionUpdate()
            }
        }
    }

    /**
     * Sets the cheese mix option on the draft product
     * and uploads the new configuration.
     */
    fun setCheeseMixOption(optionId: Int, isChecked: Boolean): Flowable<ProductObject> {
        // Same copy, change and upload flow as setDoubleCheeseOption.
        val product = deepCopy(restaurantRepository.basketPositionDraft.value.product)

        setCheeseMixOptionForProduct(product, optionId, isChecked)

        return restaurantRepository.uploadProductConfiguration(product).doOnNext {
            it?.let {
                val basketPosition = restaurantRepository.basketPositionDraft.value
                basketPosition.product = it
                basketPosition.recalculatePositionPrice()
                restaurantRepository.publishBasketPositionUpdate()
                Lce.data(Unit)
            }
        }
    }

    /**
     * Type 4 products recurse into each default nested product, so deeper type 4 nesting is
     * handled as well. Otherwise only the first group containing the item is changed.
     */
    private fun setCheeseMixOptionForProduct(product: ProductObject, optionId: Int, isChecked: Boolean) {
        if (product.productType == 4) {
            product.productConfig?.let { productConfig ->
                defaultNestedProducts(productConfig)
                    .forEach { nestedProduct ->
                        setCheeseMixOptionForProduct(nestedProduct, optionId, isChecked)
                    }
            }
        } else {
            val isSideTypeOption =
                product.productConfig?.find {
                    it.availableItems?.any {
                        it.productId == optionId
                    } == true
                }

            val optionItem =
                isSideTypeOption?.availableItems?.find {
                    it.productId == optionId
                }

            // Checking makes the item the only default in its group.
            if (isChecked) {
                isSideTypeOption?.availableItems?.forEach {
                    it.isDefault = false
                }

                optionItem?.isDefault = true
            } else {
                val firstDefaultSideTypeToSelect =
                    isSideTypeOption?.availableItems?.find {
                        // The free-item test compares by value, ignoring scale, so a
                        // price of 0.00 matches ZERO here.
                        it.price?.compareTo(BigDecimal.ZERO) == 0 && it.productId != optionId
                    } ?: isSideTypeOption?.availableItems?.find {
                        it.productId != optionId
                    }

                // When unchecking, select a free item of the same option instead,
                // or any other item if there is no free one.
                firstDefaultSideTypeToSelect?.isDefault  = true
                optionItem?.isDefault = false
            }
        }
    }

    /**
     * Switches the pizza base of the draft product to a San Francisco base
     * and uploads the new configuration.
     */
    fun changeToSanfrancisco(): Flowable<Unit> {
        // Deep copy. Only the first group whose optionId is a pizza base id is changed.
        val product = deepCopy(restaurantRepository.basketPositionDraft.value.product)
        var productFound = false

        // Every item on the San Francisco list becomes default and all others are cleared, so
        // several matches would all end up default.
        product.productConfig?.find { pizzaBaseIds.contains(it.optionId) }?.availableItems?.forEach {
            if (sansfranciscoIds.contains(it.productId)) {
                it.isDefault = true
                productFound = true
            } else
                it.isDefault = false
        }

        // The exception is thrown at call time, before any Flowable exists, so callers must catch
        // it around the call rather than in the stream. The copy is dropped and the draft is left
        // unchanged.
        if (!productFound) {
            throw LceException(
                ErrorType.SANFRANCISCO_NOT_AVAILABLE
            )
        }

        // Stores each uploaded product in the draft, reprices, republishes, and emits Unit for
        // each upload.
        return restaurantRepository.uploadProductConfiguration(product).map {
            val basketPosition = restaurantRepository.basketPositionDraft.value
            basketPosition.product = it
            basketPosition.recalculatePositionPrice()
            restaurantRepository.publishBasketPositionUpdate()
        }
    }

    /**
     * Lets the repository turn the draft product into a half & half pizza.
     */
    fun changeToHalfAndHalf() = restaurantRepository.changeToHalfAndHalf()

    fun ensureProductConfigLoaded() = restaurantRepository.ensureProductConfigLoaded()

    /**
     * Reads and writes the draft's notes directly, without republishing.
     */
    var productNotes: String?
        get() = restaurantRepository.basketPositionDraft.value.notes
        set(value) {
            restaurantRepository.basketPositionDraft.value.notes = value
        }

    val isBasketEmpty: Observable<Boolean>
        get() = restaurantRepository.orderBasket.map {
            it.basket.basketLines.isEmpty()
        }

    /**
     * Edit mode means the repository holds the uuid of a basket product being edited; the San
     * Francisco signal is skipped in that mode.
     */
    fun isInEditProductMode() = restaurantRepository.currentEditedProductUuid != null

    /**
     * Payload for action: the option to configure and, for nested options, the parent group's
     * optionId.
     */
    class ActionShowConfigPage(val option: ProductOption, val parentOptionId: Int?)

    /**
     * In each group whose optionId matches the option's id, only the item at selectedIndex stays
     * default. An index outside the list leaves that group with no default.
     */
    fun setOptionSelected(productOption: ProductOption, selectedIndex: Int): Flowable<ProductObject> {
        return productOption.let {
            val product = deepCopy(restaurantRepository.basketPositionDraft.value.product)

            product.productConfig?.forEach { opt ->
                if (opt.optionId == it.id) {
                    opt.availableItems?.forEachIndexed { index, optionItem ->
                        optionItem.isDefault = index == selectedIndex
                    }
                }
            }

            restaurantRepository.uploadProductConfiguration(product).doOnNext {
                it?.let {
                    val basketPosition = restaurantRepository.basketPositionDraft.value
                    basketPosition.product = it
                    basketPosition.recalculatePositionPrice()
                    restaurantRepository.publishBasketPositionUpdate()
                }
            }
        }
    }

    fun loadFullConfig(): Flowable<ProductObject> {
        // Stores the fully loaded product in the draft the same way the upload helpers do; null
        // results are skipped.
        return restaurantRepository.ensureProductConfigLoaded().doOnNext {
            it?.let {
                val basketPosition = restaurantRepository.basketPositionDraft.value
                basketPosition.product = it
                basketPosition.recalculatePositionPrice()
                restaurantRepository.publishBasketPositionUpdate()
            }
        }
    }

    /**
     * Maps a draft to the basket line created from it through originUuid; null when the position
     * is null or no line matches.
     */
    fun getBasketPositionActualUuid(basketPosition: BasketPosition?): UUID? =
        basketPosition?.let { position ->
            restaurantRepository.orderBasket.value.basket.basketLines.find {
                it.originUuid == position.uuid
            }?.uuid
        }

    /**
     * True only when the menu has the festival enabled, the draft product is a festival product
     * and delivery is not dine-in; false while menu is null.
     */
    fun shouldShowFestivalDialog() =
            menu?.menu?.festivalEnabled() == true &&
                    Const.FESTIVAL_PRODUCTS_IDS.contains(
                            restaurantRepository.basketPositionDraft.value.product.id) &&
            addressRepository.currentDeliveryType != DeliveryType.DINE_IN

    fun getFestivalCategoryId() = festivalCategoryId

    /**
     * Collects the nested products of default items across all groups, skipping items without one;
     * used by the type 4 checks and edits.
     */
    private fun defaultNestedProducts(productConfig: List<ProductOptionOptions>) =
        productConfig
            .flatMap { productOptionOptions ->
                productOptionOptions
                    .availableItems
                    .orEmpty()
                    .filter {
                        it.isDefault
                    }
            }
            .mapNotNull { it.nestedProduct }
}
