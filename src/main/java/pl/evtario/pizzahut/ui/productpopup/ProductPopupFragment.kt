/*
 * Shows a two-column grid of products offered as upsells or as extras for a parent basket item,
 * and lets the user add the selected ones to the basket. The view model builds the rows and
 * handles selection and basket calls. The fragment only forwards clicks and reacts to the state
 * streams those calls return. The three buttons each branch on isExtras to pick which view model
 * call to run. Every call emits loading, error or success, mapped to the loading overlay, a
 * network error message or navigation.
 */
package pl.evtario.pizzahut.ui.productpopup

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_product_popup.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemDummyBinder
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemDummyBottomBinder
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemGeneric
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemHeaderBinder
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemProduct
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemProductBinder
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.recycler.RecyclerGroupDecoration
import pl.evtario.pizzahut.util.showNetworkError
import java.util.UUID

class ProductPopupFragment : BaseMainFragment() {

  override val screenNameResId = R.string.screen_product_popup

  override val viewLayoutId = R.layout.fragment_product_popup

  val viewModel by viewModel<ProductPopupViewModel>()

  /**
   * Read lazily from the arguments on first use; the non-null cast throws if the arguments or this
   * key are absent.
   */
  val upseelIds: List<Int> by lazy {
    arguments?.get(UPSELL_IDS) as List<Int>
  }

  /**
   * The nullable cast makes a missing key yield null instead of throwing.
   */
  val parentUuid: UUID? by lazy {
    arguments?.get(PARENT_UUID) as UUID?
  }

  val isExtras: Boolean by lazy {
    arguments?.get(IS_EXTRAS) as Boolean
  }

  /**
   * Built with the fragment, so the product binder's click callback routes to onProductClicked and
   * from there to the view model.
   */
  val adapter = GenericTypedAdapter<ProductPopupItemGeneric>(
      ProductPopupItemProductBinder(::onProductClicked),
      ProductPopupItemDummyBinder(),
      ProductPopupItemDummyBottomBinder(),
      ProductPopupItemHeaderBinder()
  )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    toolbar.setNavigationOnClickListener {
      navigation?.closeProductPopupScreen()
    }
    // In extras mode this button goes straight to the basket summary without adding anything; in
    // upsell mode it adds the selected upsells first and opens the summary with false only after
    // success.
    toolbarBasket.setOnClickListener {
      if (isExtras)
        navigation?.showBasketSummaryScreen()
      else
        viewModel.addSelectedUpsellsToBasket()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
              // Branches are checked in order, so a loading state wins over an error flag and
              // anything else counts as success.
              when {
                it.isLoading -> loadingLayout.showLoading()
                it.isError -> {
                  loadingLayout.hideLoading()
                  showNetworkError(it.requireError.string)
                }
                else -> {
                  loadingLayout.hideLoading()
                  navigation?.closeProductPopupScreen()
                  navigation?.showBasketSummaryScreen(false)
                }
              }
            }
    }
    continueShopping.setOnClickListener {
      if (isExtras)
        // Extras are added under parentUuid; on success the popup just closes and the user stays
        // in the shop.
        viewModel.addSelectedExtrasToBasket(parentUuid)
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
              when {
                it.isLoading -> loadingLayout.showLoading()
                it.isError -> {
                  loadingLayout.hideLoading()
                  showNetworkError(it.requireError.string)
                }
                else -> {
                  loadingLayout.hideLoading()
                  navigation?.closeProductPopupScreen()
                }
              }
            }
      else
        viewModel.addSelectedUpsellsToBasket()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
              when {
                it.isLoading -> loadingLayout.showLoading()
                it.isError -> {
                  loadingLayout.hideLoading()
                  showNetworkError(it.requireError.string)
                }
                else -> {
                  loadingLayout.hideLoading()
                  navigation?.closeProductPopupScreen()
                }
              }
            }
      }
    gotoBasket.setOnClickListener {
      if (isExtras)
        // On success with non-null data, the popup is replaced by a new one listing those upsells,
        // with no parent and isExtras false, so it runs in upsell mode. With null data only the
        // overlay is hidden and the screen stays open.
        viewModel.addSelectedExtrasToBasketCheckUpsell(parentUuid)
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
              when {
                it.isLoading -> loadingLayout.showLoading()
                it.isError -> {
                  loadingLayout.hideLoading()
                  showNetworkError(it.requireError.string)
                }
                else -> {
                  loadingLayout.hideLoading()
                  it.data?.let { upsells ->
                    navigation?.closeProductPopupScreen()
                    navigation?.showProductPopupScreen(upsells, null, false)
                  }
                }
              }
            }
      else
        viewModel.addSelectedUpsellsToBasket()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
              when {
                it.isLoading -> loadingLayout.showLoading()
                it.isError -> {
                  loadingLayout.hideLoading()
                  showNetworkError(it.requireError.string)
                }
                else -> {
                  loadingLayout.hideLoading()
                  navigation?.closeProductPopupScreen()
                  navigation?.showBasketSummaryScreen(false)
                }
              }
            }
      }

    viewModel.init(upseelIds, isExtras)

    viewModel.scrollToError
        .bindToLifecycle(viewLifecycleOwner)
        .subscribe {
          // Only a true value scrolls; it moves the list to the top.
          if (it) recyclerView.smoothScrollToPosition(0)
        }

    viewModel.screenItems
        .bindToLifecycle(viewLifecycleOwner)
        .subscribe {
          adapter.data.copy()
          // keep the scroll position across the data swap
          val state = recyclerView.layoutManager?.onSaveInstanceState()
          // The span lookup below indexes adapter.data by position, so sizes always follow the
          // list assigned here.
          adapter.data = it
          recyclerView.layoutManager?.onRestoreInstanceState(state)
        }

    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = GridLayoutManager(context, PRODUCT_COLUMNS, RecyclerView.VERTICAL, false).apply {
      spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // Products take one span and every other row takes the full width; with two columns a
        // header at 0 fills its row and products at 1 and 2 share the next.
        override fun getSpanSize(position: Int) =
            when (adapter.data[position]) {
              is ProductPopupItemProduct -> 1
              else -> PRODUCT_COLUMNS
            }
      }
    }
    // Given the adapter so it can see each item's type when grouping rows.
    recyclerView.addItemDecoration(RecyclerGroupDecoration(requireContext(), adapter))
    recyclerView.adapter = adapter

    bindViewModel()
  }

  private fun onProductClicked(productPopupItemProduct: ProductPopupItemProduct) {
    viewModel.onProductClicked(productPopupItemProduct)
  }

  private fun bindViewModel() {
    viewModel.screenItems
        .bindToLifecycle(viewLifecycleOwner)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // An empty list means nothing is left to offer, so the popup closes and the basket
          // summary opens with its default argument, not the false passed elsewhere.
          if (it.isEmpty()) {
            navigation?.closeProductPopupScreen()
            navigation?.showBasketSummaryScreen()
          }
        }
  }

  companion object {
    val TAG = "ProductPopupFragment"

    /**
     * Argument bundle keys read by the lazy properties above.
     */
    val UPSELL_IDS = "UPSELL_IDS"

    val PARENT_UUID = "PARENT_UUID"

    /**
     * Shared by the grid's span count and the full-width span size, so changing it keeps
     * full-width rows spanning every column.
     */
    val PRODUCT_COLUMNS = 2

    val IS_EXTRAS = "IS_UPSELL"
  }
}
