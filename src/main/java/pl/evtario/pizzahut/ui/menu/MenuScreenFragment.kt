/*
 * Shows a restaurant menu as a two-column grid of categories, products, photos and banners, with
 * items supplied by MenuScreenViewModel. On view creation it restores view-model state, sets up
 * the toolbar, address box, grid and cart icon, subscribes the adapter to the view model's screen
 * items, and only then starts loading the menu. It then reacts to the loading, data and error
 * states. Category and photo clicks toggle expansion through the view model and smooth-scroll the
 * expanded category to the top. Product clicks either open details for a copy of the product or,
 * in default-restaurant mode, ask whether to order with delivery. Rx subscriptions end with the
 * view lifecycle or at ON_STOP.
 */
package pl.evtario.pizzahut.ui.menu

import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.fragment_menu.*

import org.koin.android.architecture.ext.viewModel

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.main.MainScreenState
import pl.evtario.pizzahut.ui.menu.adapter.MenuDiffCallback
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItem
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemBannerBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemCategory
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemCategoryBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemDummyBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPhoto
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPhotoBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPizzaFestivalBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemProduct
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemProductBinder
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPromoProduct
import pl.evtario.pizzahut.ui.menu.adapter.MenuScreenItemPromoProductBinder
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.recycler.RecyclerGroupDecoration
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ext.GuideView

import timber.log.Timber

class MenuScreenFragment : BaseMainFragment() {

    override val screenNameResId: Int = R.string.screen_menu

    override val viewLayoutId = R.layout.fragment_menu

    private val viewModel by viewModel<MenuScreenViewModel>()

    /**
     * Read lazily from the arguments on first access. It is null when there are no arguments or
     * the key is absent. The cast to Array<Int> is unchecked.
     */
    private val categoryIds: Array<Int>? by lazy { arguments?.get(ARG_CATEGORY_IDS) as Array<Int>? }

    /**
     * Read from the arguments once, on first access, and cached after that.
     */
    val isDineIn by lazy { arguments?.get(ARG_IS_DINE_IN) as Boolean }

    /**
     * Holds one binder per item type; the adapter picks the binder by item type. The grid's span
     * lookup and the group decoration both read this adapter's data, so they index the same list
     * the grid shows.
     */
    val adapter = GenericTypedAdapter<MenuScreenItem>(
        MenuScreenItemCategoryBinder(::onCategoryClicked),
        MenuScreenItemProductBinder(::isClickOnProductEnabled, ::onProductClicked),
        MenuScreenItemPromoProductBinder(::isClickOnProductEnabled, ::onPromoProductClicked),
        MenuScreenItemPhotoBinder(::onPhotoClicked),
        MenuScreenItemDummyBinder(),
        MenuScreenItemBannerBinder(),
        MenuScreenItemPizzaFestivalBinder()
    )

    /**
     * Recomputed on every read. It is true only while the "menuCategoryTutorialPlayed" preference
     * is unset and the screen is not in default-restaurant menu mode.
     */
    private val showTutorial: Boolean
        get() =
            !tutorialPrefs.getBoolean("menuCategoryTutorialPlayed", false) && !viewModel.defaultRestaurantMenuMode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before setupViews, which reads this flag to choose the app bar outline and
        // the address box visibility.
        viewModel.defaultRestaurantMenuMode = arguments?.getBoolean(ARG_DEFAULT_MENU) ?: false

        // Runs before setupViews and bindViewModel, so both start from the restored view-model
        // state.
        viewModel.onRestoreInstanceState(savedInstanceState)

        setupViews()
        // The adapter is subscribed to screenItems before loadMenu is started.
        bindViewModel()

        // Each emission is one of three states: loading, data present, or otherwise an error read
        // through requireError.
        viewModel.loadMenu(isDineIn).bindToLifecycle(viewLifecycleOwner).subscribe { lce ->
            when {
                lce.isLoading -> loadingLayout.showLoading()
                lce.data != null -> {
                    loadingLayout.hideLoading()
                    // Opens the product page only on FOUND and shows an error only on
                    // NOT_FOUND_IN_CURRENT_RESTAURANT. Every other result does nothing.
                    val (result, product) = viewModel.addProductFromDefaultMenu()
                    when (result) {
                        MenuScreenViewModel.ProductFromDefaultResult.FOUND -> {
                            product?.let { showProductPage(it) }
                        }
                        MenuScreenViewModel.ProductFromDefaultResult.NOT_FOUND_IN_CURRENT_RESTAURANT -> {
                            showNetworkError(
                                getString(R.string.product_not_found_in_current_restaurant)
                            )
                        }
                        else -> Unit
                    }
                    Timber.e("categoryIds test ${!categoryIds.isNullOrEmpty()}")
                    // Expands the first loaded category whose id appears in categoryIds, following
                    // the order of the loaded data. For example, with categoryIds [7, 3] and
                    // loaded ids [3, 5, 7], category 3 is expanded.
                    if (categoryIds?.isNotEmpty() == true) {
                        Timber.e("categoryIds test2 ${categoryIds?.size} ${categoryIds?.get(0)}")
                        lce.data?.firstOrNull { categoryIds!!.contains(it.id) }?.let {
                            Timber.e("categoryIds test3 $it")
                            toggleCategoryExpanded(it.id)
                        }
                    }
                }
                else -> {
                    loadingLayout.hideLoading()
                    // For an invalid restaurant id, a yes/no dialog is shown: yes goes to the main
                    // screen, no pops this fragment. The dialog subscription ends at ON_STOP.
                    if (lce.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                        ObservableDialogs.dialogYesNoError(
                            activity!!,
                            "",
                            getString(R.string.error_restaurant_invalid_id),
                            getString(R.string.order_button),
                            getString(R.string.cancel)
                        ).bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                            .subscribe {
                                if (it) {
                                    navigation?.showMainScreen()
                                } else {
                                    fragmentManager?.popBackStack()
                                }
                            }
                    } else
                        showNetworkError(lce.requireError.string)
                }
            }
        }
    }

    private fun onPhotoClicked(item: MenuScreenItemPhoto) =
        toggleCategoryExpanded(item.id)

    private fun onCategoryClicked(item: MenuScreenItemCategory) =
        toggleCategoryExpanded(item.id)

    /**
     * Clears any tutorial first, then toggles the category in the view model and reports the
     * expanded category's stat id and any meal-deal visit to analytics. If any category is now
     * expanded, the first category row in the adapter with an expanded id becomes the scroll
     * target. The index is taken from adapter data at call time, not when the delayed scroll runs.
     * If no such row exists, the method returns without scrolling.
     */
    private fun toggleCategoryExpanded(categoryId: Int) {
        removeTutorial()
        viewModel.toggleCategoryExpanded(categoryId)
        viewModel
            .getExpandedCategoryStatId()
            ?.let { QuamerioWrapper.userEditCustomValue("last_visited_main_category", it) }
        if (viewModel.isMealDealCategoryExpanded())
            QuamerioWrapper.trackEvent("meal_deals_visited")
        if (viewModel.expandedCategoryIds.isNotEmpty()) {
            val index = adapter.data.indexOfFirst {
                it is MenuScreenItemCategory && viewModel.expandedCategoryIds.contains(it.id)
            }.takeIf { it >= 0 } ?: return
            // Scroll the expanded category to the top once the list has been updated
            Handler().postDelayed({
                recyclerView?.apply {
                    // SNAP_TO_START aligns the target row with the top of the list instead of
                    // scrolling only until the row becomes visible.
                    object : LinearSmoothScroller(this@MenuScreenFragment.context) {
                        override fun getVerticalSnapPreference(): Int =
                            SNAP_TO_START
                    }.apply {
                        targetPosition = index
                    }.let {
                        layoutManager?.startSmoothScroll(it)
                    }
                }
            }, 250)
        }
    }

    private fun onProductClicked(item: MenuScreenItemProduct) =
        showProductPage(item.product)

    private fun onPromoProductClicked(item: MenuScreenItemPromoProduct) =
        showProductPage(item.product)

    /**
     * In default-restaurant mode a confirmation dialog is shown. Yes stores the product for
     * delivery, closes all screens and opens the main screen to fetch a location address. No does
     * nothing.
     */
    private fun showProductPage(productObject: ProductObject) {
        if (viewModel.defaultRestaurantMenuMode) {
            ObservableDialogs.dialogYesNo(
                requireContext(),
                getString(R.string.pizzahut),
                getString(R.string.order_with_delivery)
            )
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { yes ->
                    if (yes) {
                        viewModel.setProductForDelivery(productObject)
                        navigation?.closeAllScreens()
                        navigation?.showMainScreen(MainScreenState.FETCH_LOCATION_ADDRESS_WITH_ASK)
                    }
                }
        } else {
            // The view model receives the result of the util copy extension, not the instance held
            // by the menu item.
            val copy = productObject.copy()
            viewModel.setCurrentProduct(copy)
            navigation?.showProductDetailsScreen(false)
        }
    }

    private fun setupViews() {

        (requireActivity() as AppCompatActivity)
            .setSupportActionBar(toolbar)

        (requireActivity() as AppCompatActivity)
            .supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon =
            ContextCompat.getDrawable(requireContext(), R.drawable.ico_menu)
        // Taps on the navigation icon are ignored while the drawer is locked.
        toolbar.setNavigationOnClickListener {
            if (!drawerLocked) {
                navigation?.toggleSideMenu()
            }
        }

        if (!viewModel.defaultRestaurantMenuMode)
            appBar.outlineProvider = null

        // Dine-in mode removes the list's top padding and keeps the other three sides.
        if (isDineIn) {
            recyclerView.apply {
                setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            }
        }

        addressLayout.setOnClickListener {
            // Delivery reopens the address entry. Every other type opens the restaurants map, and
            // since this branch never sees DELIVERY, onlyDelivery is passed as false there.
            when (viewModel.currentDeliveryType) {
                DeliveryType.DELIVERY -> navigation?.reopenSingleString(viewModel.currentDeliveryType, true)
                else ->
                    navigation?.showRestaurantsMap(
                        onlyTakeaway = viewModel.currentDeliveryType == DeliveryType.TAKEAWAY,
                        onlyDelivery = viewModel.currentDeliveryType == DeliveryType.DELIVERY,
                        isDineIn = viewModel.currentDeliveryType == DeliveryType.DINE_IN,
                        addressIsSet = true
                    )
            }
        }

        // The second address line and the pin are hidden (GONE) when the address box lacks them.
        viewModel.addressBox.let { addressBox ->
            toolbarAddressFirstLine.text = addressBox.firstLine
            toolbarAddressSecondLine.text = addressBox.secondLine
            toolbarAddressSecondLine.visibility = if (addressBox.secondLine != null) View.VISIBLE else View.GONE
            toolbarAddressPin.visibility = if (addressBox.pinVisible) View.VISIBLE else View.GONE
        }

        addressLayout.visibility = if (viewModel.defaultRestaurantMenuMode) View.GONE else View.VISIBLE

        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager =
                GridLayoutManager(
                    this@MenuScreenFragment.context,
                    PRODUCT_COLUMNS,
                    RecyclerView.VERTICAL,
                    false
                )
                    .apply {
                        // Product rows take one of the PRODUCT_COLUMNS spans and every other row
                        // takes two. So two consecutive products share a row, while a category,
                        // photo or banner fills a whole row.
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int =
                                when (this@MenuScreenFragment.adapter.data[position]) {
                                    is MenuScreenItemProduct -> 1
                                    else -> 2
                                }
                        }
                    }
            addItemDecoration(RecyclerGroupDecoration(requireContext(), this@MenuScreenFragment.adapter))
            adapter = this@MenuScreenFragment.adapter

            // The tutorial is attempted on each child view attached while showTutorial is true,
            // anchored to that child, with clicks passed through its hole.
            addOnChildAttachStateChangeListener(object :
                RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    if (showTutorial) {
                        showTutorial(
                            view,
                            getString(R.string.tutorial_menu_category),
                            TutorialType.MENU_CATEGORY,
                            GuideView.VerticalGravity.bottom,
                            clickThroughHole = true
                        )
                    }
                }

                override fun onChildViewDetachedFromWindow(view: View) = Unit
            })
        }

        setUpCartIcon()
    }

    override fun onBackPressed(): Boolean {
        // Always consumes the back press by popping back to the "MainFragment" entry.
        navigation?.popBackStack("MainFragment", false)
        return true
    }

    private fun setUpCartIcon() {
        toolbarBasket.setOnClickListener {
            navigation?.showBasketSummaryScreen()
        }

        viewModel
            .basketProductsCounterObservable()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                // The basket icon is shown only when the counter is above zero. The badge is
                // hidden on every emission.
                toolbarBasket.visibility = if (it > 0) View.VISIBLE else View.GONE
                toolbarBasketBadges.visibility = View.GONE
            }
    }

    /**
     * The diff callback gets a copy of the current data, so the old list stays fixed while the
     * adapter replaces its data with the new items.
     */
    private fun bindViewModel() {
        viewModel
            .screenItems
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe { items ->
                adapter.setDataWithAnimations(
                    items,
                    true,
                    MenuDiffCallback(adapter.data.copy(), items)
                )
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the view model write its state into the same bundle that is later passed back to
        // onRestoreInstanceState.
        viewModel.onSaveInstanceState(outState)
    }

    /**
     * Passed to both product binders. It returns true in every case, so product clicks are always
     * enabled.
     */
    private fun isClickOnProductEnabled() = true

    companion object {
        const val TAG = "MenuScreenFragment"

        const val ARG_DEFAULT_MENU = "ARG_DEFAULT_MENU"

        const val ARG_CATEGORY_IDS = "ARG_CATEGORY_IDS"

        const val ARG_IS_DINE_IN = "ARG_IS_DINE_IN"

        /**
         * Matches the span sizes used in the grid lookup: 1 for a product, 2 for a full-width row.
         */
        const val PRODUCT_COLUMNS = 2
    }
}
