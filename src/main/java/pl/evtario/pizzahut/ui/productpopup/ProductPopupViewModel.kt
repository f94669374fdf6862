/*
 * Builds the product popup's row list from the current menu and handles row selection and adding
 * picks to the basket. init picks the extras or upsell categories whose ids are given, takes their
 * quantity limits and hands their products to generateScreenItems, which publishes the rows on
 * screenItems. onProductClicked toggles a row within maxQuantity, rewrites the header's error text
 * and publishes the new list, while scrollToError signals a rejected click. The basket methods
 * read the latest screenItems value, so init must have emitted a list first; they add checked
 * products one at a time, in list order.
 */
package pl.evtario.pizzahut.ui.productpopup

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.UpsellType
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemDummy
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemDummyBottom
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemGeneric
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemHeader
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemProduct
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class ProductPopupViewModel
(val restaurantRepository: RestaurantRepository)
  : ViewModel() {
  // Starts empty so onCleared can dispose it even if init never ran.
  private var disposable: Disposable = Disposables.empty()
  val screenItems = BehaviorSubject.create<List<ProductPopupItemGeneric>>()
  val scrollToError = BehaviorSubject.create<Boolean>()
  var minQuantity: Int = 0
  var maxQuantity: Int = 1000
  var extrassFlag: Boolean = false

  fun init(upsellIds: List<Int>,
           isExtras: Boolean) {
    // Stored because generateScreenItems picks the header text from it.
    extrassFlag = isExtras
    if (isExtras) {
      disposable = restaurantRepository.getCurrentMenu()
          .map {
            // Each matching category overwrites the limits, so with several matches the last
            // category's min and max apply to all products; null limits fall back to 0 and 1000,
            // and a null category list yields no products.
            it.menu.extrasCategories?.filter { upsellIds.contains(it.id) }?.map {
              minQuantity = it.minQuantity ?: 0
              maxQuantity = it.maxQuantity ?: 1000
              it.products.values
            }?.flatten() ?: listOf()
          }.subscribe {
            generateScreenItems(it)
          }
    } else {
      disposable = restaurantRepository.getCurrentMenu()
          .map {
            // Same as the extras branch, but over the upsell categories.
            it.menu.upsellCategories?.filter { upsellIds.contains(it.id) }?.map {
              minQuantity = it.minQuantity ?: 0
              maxQuantity = it.maxQuantity ?: 1000
              it.products.values
            }?.flatten() ?: listOf()
          }.subscribe {
            generateScreenItems(it)
          }
    }
  }


  override fun onCleared() {
    super.onCleared()
    disposable.dispose()
  }

  private fun generateScreenItems(products: List<ProductObject>) {
    val list = mutableListOf<ProductPopupItemGeneric>()
    with(list) {
      // An empty product list publishes an empty list, with no header or spacer rows.
      if (products.isNotEmpty()) {
        if (extrassFlag) {
          add(ProductPopupItemHeader(getString(R.string.choose_addons),
              if (minQuantity > 0) getString(R.string.product_popup_min_qty) else ""))
        } else {
          add(ProductPopupItemHeader(getString(R.string.choose_addons_upsell), ""))
        }
        add(ProductPopupItemDummy(RecyclerItemPlacement.TOP))
        // Every row starts unchecked; even indexes get true, so rows 0 and 2 get true and row 1
        // gets false.
        products.forEachIndexed { k, v ->
          add(ProductPopupItemProduct(v, false, k % 2 == 0))
        }
        add(ProductPopupItemDummyBottom(RecyclerItemPlacement.BOTTOM))
      }
    }
    screenItems.onNext(list)
  }

  fun onProductClicked(productPopupItemProduct: ProductPopupItemProduct) {
    val list = screenItems.value!!.toMutableList()
    val indexOf = list.indexOf(productPopupItemProduct)
    // Counted before the toggle, to decide whether a new check is allowed.
    val selectedProductQty = list.filterIsInstance<ProductPopupItemProduct>().filter { it.isChecked }.size
    // 1 when the click was rejected for exceeding the limit, so the header shows the max error
    var overLimit = 0
    // Unchecking is always allowed; checking only while fewer than maxQuantity rows are checked.
    // With max 2 and 2 checked, a third check leaves the list unchanged, overLimit becomes 1, and
    // the header gets count 3, which is above 2, so the max message shows.
    if (selectedProductQty < maxQuantity || productPopupItemProduct.isChecked) {
      list[indexOf] = productPopupItemProduct.copy(isChecked = !productPopupItemProduct.isChecked)
    }
    if (selectedProductQty >= maxQuantity && !productPopupItemProduct.isChecked) {
      overLimit = 1
      scrollToError.onNext(true)
    }
    val selectedProductQtyOnNewRow = list.filterIsInstance<ProductPopupItemProduct>().filter { it.isChecked }.size
    // Only the error text changes; the header keeps its text and placement.
    val header = list.indexOfFirst { it is ProductPopupItemHeader }
    if (header > -1) {
      val oldHeader = (list[header] as ProductPopupItemHeader).copy()
      list[header] = ProductPopupItemHeader(oldHeader.text,
          generateErrorMsg(selectedProductQty = selectedProductQtyOnNewRow + overLimit),
          oldHeader.placement)
    }
    screenItems.onNext(list)
  }

  fun generateErrorMsg(selectedProductQty: Int): String {
    return when {
      // Min is tested first. With min 1 and max 3, a count of 0 gives the min message, 4 gives the
      // max message, and 1 to 3 give an empty string.
      selectedProductQty < minQuantity -> getString(R.string.product_popup_min_qty)
      selectedProductQty > maxQuantity -> getString(R.string.product_popup_max_qty)
      else -> ""
    }
  }


  fun addSelectedExtrasToBasket(parentUuid: UUID?): Flowable<Lce<Unit>> {
    val selectedExtras = screenItems.value!!
        .filterIsInstance<ProductPopupItemProduct>()
        .filter {
          it.isChecked
        }.map {
          // apply sets the tag on the product object the row holds, before it is sent to the
          // basket.
          it.product.apply {
            addInContext = "EXTRAS"
          }
        }.let {
          Flowable.fromIterable(it.toList())
              .concatMap {
                restaurantRepository.addProductToBasket(it,
                    parentUuid
                )
              }
              .toList()
              .map {}
              .toFlowable()!!
        }
    return selectedExtras.lce()
  }

  fun addSelectedExtrasToBasketCheckUpsell(parentUuid: UUID?): Flowable<Lce<List<Int>>> {
    val selectedExtras = screenItems.value!!
        .filterIsInstance<ProductPopupItemProduct>()
        .filter {
          it.isChecked
        }.map {
          it.product.apply {
            addInContext = "EXTRAS"
          }
        }.let {
          Flowable.fromIterable(it.toList())
              .concatMap {
                restaurantRepository.addProductToBasket(it,
                    parentUuid
                )
              }
              .toList()
              .map {}
              .toFlowable()!!
              .switchMap {
                restaurantRepository.getValidUpsellIds(UpsellType.PRODUCT_POPUP)
              }
        }
    return selectedExtras.lce()
  }

  fun addSelectedUpsellsToBasket(): Flowable<Lce<Unit>> {
    val selectedExtras = screenItems.value!!
        .filterIsInstance<ProductPopupItemProduct>()
        .filter {
          it.isChecked
        }.map {
          // Upsells are added untagged and with no parent UUID.
          it.product
        }.let {
          Flowable.fromIterable(it.toList())
              .concatMap {
                restaurantRepository.addProductToBasket(it,
                    null
                )
              }
              .toList()
              .map {}
              .toFlowable()!!
        }
    return selectedExtras.lce()
  }
}
