/*
 * Keeps an editable deep copy of the basket draft's product, turns the chosen option groups into
 * recycler rows, and applies row clicks to that copy. init must run first: it sets the option ids
 * and name, copies the product into productDraft and emits the first screenItems. Click handlers
 * change items in place, upload the whole draft through the repository, and on success replace the
 * draft with the returned product and rebuild the rows. submitProductConfig writes the draft back
 * into the basket position and publishes the update.
 */
package pl.evtario.pizzahut.ui.productconfig

import androidx.lifecycle.ViewModel

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import java.math.BigDecimal

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.OptionProductItem
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.ProductOptionOptions
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenAbstract
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenHeader
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenItem
import pl.evtario.pizzahut.util.failFastOnDev
import pl.evtario.pizzahut.util.deepCopy
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class ProductConfigScreenViewModel(
  private val restaurantRepository: RestaurantRepository
) : ViewModel() {

  /**
   * Zero means no option was chosen, and generateScreenItems then emits nothing.
   */
  private var productOptionId: Int = 0
  private lateinit var productOptionName: String
  /**
   * When set, the screen edits the nested product of the default item in the parent group with
   * this option id instead of the top-level product.
   */
  private var productParentOptionId: Int? = null

  private var basketPositionDisposable: Disposable = Disposables.disposed()

  /**
   * A BehaviorSubject so that every method can read the current draft synchronously through value;
   * it stays empty until init runs.
   */
  val productDraft: BehaviorSubject<ProductObject> = BehaviorSubject.create()
  val screenItems: BehaviorSubject<List<ProductConfigScreenAbstract>> = BehaviorSubject.create()

  val productDraftObservable: Observable<ProductObject> = productDraft
  val pageTitle: String
    get() = productOptionName

  override fun onCleared() {
    super.onCleared()
    basketPositionDisposable.dispose()
  }

  fun init(
      productOptionId: Int,
      productOptionName: String,
      productParentOptionId: Int?
  ) {
    this.productOptionId = productOptionId
    this.productOptionName = productOptionName
    this.productParentOptionId = productParentOptionId

    // This throws if the repository has no basket draft. The deep copy keeps edits away from the
    // basket position until submitProductConfig.
    val basketPosition = restaurantRepository.basketPositionDraft.value!!
    val product = basketPosition.product.deepCopy()
    productDraft.onNext(product)
    generateScreenItems()
  }

  /**
   * Returns null when the parent group is missing, has no default item or that item has no nested
   * product. The nested product lives inside the draft, so changes to it also change productDraft.
   */
  private fun getProduct(): ProductObject? {
    val productParentOptionId = productParentOptionId
    return if (productParentOptionId != null) {
      val productDraft = productDraft.value!!

      return productDraft.productConfig
          ?.firstOrNull { it.optionId == productParentOptionId }
          ?.availableItems
          ?.firstOrNull { it.isDefault }
          ?.nestedProduct
    } else {
      productDraft.value
    }

  }

  private fun generateScreenItems() {
    val product = getProduct() ?: return

    val productOptionId = productOptionId.takeIf { it != 0 } ?: return

    val productOptionGroups = product.productConfig
        ?.filter { it.optionId == productOptionId }
        ?: emptyList()
    // One matching group gives rows without a header and without prices. Zero or several groups
    // each get a header, and zero groups emit an empty list.
    if (productOptionGroups.size == 1) {
      val screenItems = optionsGroupToScreenItemList(productOptionGroups[0], false)

      this.screenItems.onNext(screenItems)
    } else {
      val screenItems = productOptionGroups
          .fold(arrayListOf<ProductConfigScreenAbstract>()) { acc, next ->
            acc.addAll(optionsGroupToScreenItemList(next, true))
            acc
          }

      this.screenItems.onNext(screenItems)
    }
  }

  private fun optionsGroupToScreenItemList(
      group: ProductOptionOptions,
      withHeader: Boolean
  ): List<ProductConfigScreenAbstract> {
    val items = arrayListOf<ProductConfigScreenAbstract>()

    if (withHeader) {
      items += ProductConfigScreenHeader(
          groupId = group.optionId,
          label = group.optionTitle ?: getString(R.string.unknown_product_config_group_name),
          icoResId = when {
            // Option id 3 picks a header icon by optionNum 0 to 3, and every other group gets the
            // generic icon.
            group.optionId == 3 && group.optionNum == 0 -> R.drawable.ico_sosy
            group.optionId == 3 && group.optionNum == 1 -> R.drawable.ico_mieso
            group.optionId == 3 && group.optionNum == 2 -> R.drawable.ico_sery
            group.optionId == 3 && group.optionNum == 3 -> R.drawable.ico_warzywa
            else -> R.drawable.ico_pozostale
          },
          itemPlacement = RecyclerItemPlacement.TOP
      )
    }

    // Each row gets its index within the group, which getItemPlacement needs to shape the corners.
    items += (group.availableItems
        ?: emptyList()).mapIndexed { i, item ->
      optionToScreenItem(item, group, i, withHeader)
    }

    return items
  }

  private fun optionToScreenItem(
      item: OptionProductItem,
      group: ProductOptionOptions,
      i: Int,
      withHeader: Boolean
  ): ProductConfigScreenItem {
    val itemPrice = when {
      // Prices show only when headers are shown. A zero price gives the no-cost text, a doubled
      // item shows doublePrice, and with no headers the sub-label is empty.
      withHeader && item.price.compareTo(BigDecimal.ZERO) == 0 -> getString(R.string.no_cost)
      withHeader -> formatPriceWithCurrency(if (item.isDouble) item.doublePrice else item.price)
      else -> ""
    }
    // If the item carries a pizza size property, the label is formatted from the name and that
    // size.
    val ingredientSize = item.additionalProperties?.get(OptionProductItem.PIZZA_SIZE)
    val title = if (ingredientSize != null) {
      getString(R.string.pizza_size_name, item.name, ingredientSize)
    } else {
      item.name
    }

    return ProductConfigScreenItem(
        productId = item.productId,
        optionId = group.optionId,
        optionNum = group.optionNum,
        label = title,
        subLabel = itemPrice,
        checked = item.isDefault,
        itemPlacement = with(group.availableItems?.size ?: 0) {
          getItemPlacement(this, i, withHeader)
        },
        doubleSizeAvailable = item.canBeDouble,
        doubleSize = item.isDouble
    )
  }

  private fun getItemPlacement(
      groupSize: Int,
      index: Int,
      withHeader: Boolean
  ): RecyclerItemPlacement {
    // With a header, the header itself is TOP. For a group of 3 the rows become MIDDLE, MIDDLE and
    // BOTTOM, and a group of 1 becomes BOTTOM. Without a header a lone item is SINGLE, and a group
    // of 3 gives TOP, MIDDLE and BOTTOM.
    return when {
      withHeader && groupSize == 1 -> RecyclerItemPlacement.BOTTOM
      withHeader && index == 0 -> RecyclerItemPlacement.MIDDLE
      groupSize == 1 -> RecyclerItemPlacement.SINGLE
      index == 0 -> RecyclerItemPlacement.TOP
      index == groupSize - 1 -> RecyclerItemPlacement.BOTTOM
      else -> RecyclerItemPlacement.MIDDLE
    }
  }

  /**
   * The returned TextMessage is empty on success. It carries text only when the topping limit
   * blocks a selection, and in that case nothing is uploaded.
   */
  fun onItemClicked(itemClicked: ProductConfigScreenItem): Flowable<Lce<TextMessage>> {
    val product = getProduct() ?: run {
      failFastOnDev()
      return Flowable.just(Lce.error(ErrorType.UNKNOWN))
    }

    // Maps the upload's Lce of Unit to an Lce of TextMessage, keeping loading and error states.
    val map = { lce: Lce<Unit> ->
      when {
        lce.isLoading -> Lce.loading<TextMessage>()
        lce.isError -> Lce.error<TextMessage>(lce.requireError)
        else -> Lce.data(TextMessage())
      }
    }

    val matchingGroups = product.productConfig
        ?.filter { it.optionId == itemClicked.optionId }
    // Rows name their group by optionId and optionNum. If no group matches, the result is an error
    // instead of an upload.
    val matchingGroup = matchingGroups
        ?.firstOrNull { it.optionNum == itemClicked.optionNum }
        ?: run {
          failFastOnDev()
          return Flowable.just(Lce.error(ErrorType.UNKNOWN))
        }

    val productDraft = productDraft.value!!

    // When a nested product is being edited, the topping check and maxToppings come from the
    // top-level draft.
    val isToppingGroup = if (productParentOptionId != null) {
      productDraft.isToppingOption(itemClicked.optionId)
    } else {
      product.isToppingOption(itemClicked.optionId)
    }
    if (isToppingGroup) {
      if (matchingGroup.singleChoice == true) {
        // Single choice topping group
        return toggleConfigOption(matchingGroup, itemClicked).map(map)
      } else {
        // Multiple choice topping group, limited only by maxToppings
        val clickedSameAsSelected = matchingGroup.availableItems
            ?.firstOrNull { it.productId == itemClicked.productId }
            ?.isDefault

        // The limit is checked only when an unselected item is clicked, so deselecting is always
        // allowed. A null result means the item was not found, and the toggle below then returns
        // an error.
        if (clickedSameAsSelected == false) {
          // Counts selected items across every group with the clicked optionId. With maxToppings 4
          // and 4 already selected, the limit message is returned.
          val countFreeSelectedToppings = (matchingGroups ?: emptyList())
              .flatMap { it.availableItems ?: emptyList() }
              .count { it.isDefault }

          val maxToppings = if (productParentOptionId != null) {
            productDraft.maxToppings
          } else {
            product.maxToppings
          }

          return if (countFreeSelectedToppings < maxToppings) {
            toggleConfigOption(matchingGroup, itemClicked).map(map)
          } else {
            Flowable.just(
                Lce.data(
                    TextMessage(
                        getString(R.string.max_toppings_reached, maxToppings)
                    )
                )
            )
          }
        } else {
          return toggleConfigOption(matchingGroup, itemClicked).map(map)
        }
      }
    } else {
      return toggleConfigOption(matchingGroup, itemClicked).map(map)
    }
  }

  /**
   * Flips isDouble on the first item with a matching productId in any group with that optionId. If
   * none matches, the draft is uploaded unchanged.
   */
  fun onItemDoubleSizeClicked(item: ProductConfigScreenItem): Flowable<Lce<Unit>> {
    val product = getProduct() ?: run {
      failFastOnDev()
      return Flowable.just(Lce.error(ErrorType.UNKNOWN))
    }
    product.productConfig
        ?.filter { it.optionId == item.optionId }
        ?.flatMap { it.availableItems ?: emptyList() }
        ?.firstOrNull { it.productId == item.productId }
        ?.let {
          it.isDouble = !it.isDouble
        }

    val productDraft = productDraft.value!!

    return restaurantRepository.uploadProductConfiguration(productDraft)
        .lce()
        .map {
          when {
            it.isLoading -> Lce.loading()
            it.data != null -> {
              this@ProductConfigScreenViewModel.productDraft.onNext(it.data)
              generateScreenItems()
              Lce.data(Unit)
            }
            else -> Lce.error(it.requireError)
          }
        }
  }

  private fun toggleConfigOption(
      group: ProductOptionOptions,
      itemClicked: ProductConfigScreenItem
  ): Flowable<Lce<Unit>> {
    // If the clicked product is not in the group, an error is returned and nothing is uploaded.
    val configItem = group.availableItems
        ?.firstOrNull { it.productId == itemClicked.productId }
        ?: return Flowable.just(Lce.error(ErrorType.UNKNOWN))

    return toggleConfigOption(group, configItem)
  }

  private fun toggleConfigOption(
      group: ProductOptionOptions,
      configItem: OptionProductItem
  ): Flowable<Lce<Unit>> {
    // A null singleChoice is handled as single choice.
    if (group.singleChoice != false) {
      // Checks whether this group offers the draft's cheese mix product. Only such groups let a
      // selected item be deselected.
      val hasCheese = group.availableItems
          ?.any { it.productId == productDraft.value!!.cheeseMixId } ?: false
      if (hasCheese && configItem.isDefault) {
        // In the group containing the cheese mix, clicking the selected item deselects it
        configItem.isDefault = false
      } else {
        // Else deselect others and select clicked
        group.availableItems?.forEach { it.isDefault = false }
        configItem.isDefault = true
      }
    } else {
      // Topping group constraints ensured in onItemClicked
      // so here toggle topping
      configItem.isDefault = !configItem.isDefault
    }

    // The item change above is already applied to the draft object. If the upload fails, the
    // subject is not re-emitted and the rows are not rebuilt.
    val productDraft = productDraft.value!!

    return restaurantRepository.uploadProductConfiguration(productDraft)
        .lce()
        .map {
          when {
            it.isLoading -> Lce.loading()
            it.data != null -> {
              // The server's product replaces the local draft, and the rows are rebuilt from it.
              this@ProductConfigScreenViewModel.productDraft.onNext(it.data)
              generateScreenItems()
              Lce.data(Unit)
            }
            else -> Lce.error(it.requireError)
          }
        }
  }

  fun submitProductConfig() {
    val basketPosition = restaurantRepository.basketPositionDraft.value!!
    // Stores the draft object itself in the basket position, then recalculates its price before
    // publishing.
    basketPosition.product = productDraft.value!!
    basketPosition.recalculatePositionPrice()
    restaurantRepository.publishBasketPositionUpdate()
  }
}
