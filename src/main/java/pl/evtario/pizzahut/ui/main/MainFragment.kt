/*
 * Runs the app's main screen: entry buttons for delivery, takeaway, in-restaurant and coupons, a
 * basket icon and a one-click reorder button. onViewCreated binds the views and settles the screen
 * state, either restored from the saved bundle or taken from the START_STATE argument after the
 * first layout pass. It then wires the listeners and starts the view-model streams. The state
 * field drives updateState, which animates, highlights buttons or starts the location-based
 * delivery flow, and it also drives one-click visibility and back handling. Reorder, geocoding and
 * restaurant selection all follow the same loading, error and data pattern, showing the loading
 * layout and then navigating or reporting an error.
 */
package pl.evtario.pizzahut.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.functions.Consumer
import org.koin.android.architecture.ext.viewModel
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsViewModel
import pl.evtario.pizzahut.util.getDimenInt
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout
import pl.evtario.pizzahut.view.MainButton
import timber.log.Timber

/**
 * Also acts as the callback target for DeliveryAddressFragment, handling cancel, address
 * selection, map requests and addresses outside the delivery area.
 */
class MainFragment : BaseMainFragment(),
        DeliveryAddressFragment.DeliveryAddressFragmentCallback {

    /**
     * Views are assigned in bindViews, so reading any of these before that call throws
     * UninitializedPropertyAccessException; the setters are open to tests so they can inject their
     * own views.
     */
    @set:VisibleForTesting lateinit var toolbar: Toolbar
    lateinit var loadingLayout: LoadingLayout
    lateinit var parent: ConstraintLayout
    @set:VisibleForTesting lateinit var pizza: ImageView
    @set:VisibleForTesting lateinit var delivery: MainButton
    @set:VisibleForTesting lateinit var takeaway: MainButton
    @set:VisibleForTesting lateinit var inRestaurant: MainButton
    @set:VisibleForTesting lateinit var coupons: MainButton
    @set:VisibleForTesting lateinit var toolbarBasket: ImageView
    @set:VisibleForTesting lateinit var oneClickOrder: Button
    @set:VisibleForTesting lateinit var text: TextView
    @set:VisibleForTesting lateinit var appBar: AppBarLayout
    @set:VisibleForTesting lateinit var toolbarLogo: ImageView
    @set:VisibleForTesting lateinit var buttonsWrapper: View
    @set:VisibleForTesting lateinit var versionNo: TextView

    /**
     * Delivery times are fetched at most once per fragment instance and reused when the view is
     * recreated; they are not written to the saved bundle.
     */
    private var cachedDeliveryTimes: DeliveryTimes? = null

    @VisibleForTesting
    val viewModel by viewModel<MainScreenViewModel>()
    /**
     * Current screen state. It starts as START, becomes MAIN when a START_STATE argument exists,
     * and is overwritten by a restored bundle value; updateOneClickVisibility and onBackPressed
     * both read it.
     */
    @VisibleForTesting
    var state = MainScreenState.START
    private var rxPermissions: RxPermissions? = null
    private var rxLocationProvider: ReactiveLocationProvider? = null
    /**
     * True only when the last-order request returned data and the user has not been seen logged
     * out since.
     */
    private var oneClickVisible = false

    /**
     * Scoped to the activity, so clearing its filters here also affects other screens that share
     * this view model.
     */
    @VisibleForTesting
    internal val restaurantsViewModel by viewModel<RestaurantsViewModel>(fromActivity = true)

    override val viewLayoutId: Int
        get() = R.layout.fragment_main

    override val screenNameResId: Int
        get() = R.string.screen_main

    /**
     * True until runWelcomeTutorial stores the flag, so a fresh install sees the tutorial on its
     * first onStart.
     */
    private val showTutorial
        get() = !tutorialPrefs.getBoolean("mainTutorialPlayed", false)

    /**
     * Heights are saved and restored across recreation; a value of 0 means not yet measured and
     * lets the layout listener take a fresh measurement.
     */
    private var originalPizzaHeight: Int = 0
    private var smallPizzaHeight: Int = 0
    private var textHeight: Int = 0

    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and onViewCreated; the state is stored by enum
         * name.
         */
        const val KEY_VIEW_STATE = "KEY_VIEW_STATE"
        const val KEY_SMALL_PIZZA_HEIGHT = "KEY_SMALL_PIZZA_HEIGHT"
        const val KEY_ORIGINAL_PIZZA_HEIGHT = "KEY_ORIGINAL_PIZZA_HEIGHT"
        const val KEY_TEXT_HEIGHT = "KEY_TEXT_HEIGHT"
        /**
         * Argument key whose value must be a serialized MainScreenState; see startState.
         */
        const val START_STATE = "START_STATE"

        const val TAG = "MainFragment"
    }

    @VisibleForTesting
    fun bindViews() {
        toolbar = requireView().findViewById(R.id.toolbar)
        loadingLayout = requireView().findViewById(R.id.loadingLayout)
        parent = requireView().findViewById(R.id.parent)
        pizza = requireView().findViewById(R.id.emptyView2)
        delivery = requireView().findViewById(R.id.delivery)
        takeaway = requireView().findViewById(R.id.takeaway)
        inRestaurant = requireView().findViewById(R.id.inRestaurant)
        coupons = requireView().findViewById(R.id.coupons)
        toolbarBasket = requireView().findViewById(R.id.toolbarBasket)
        oneClickOrder = requireView().findViewById(R.id.oneClickOrder)
        text = requireView().findViewById(R.id.text)
        appBar = requireView().findViewById(R.id.appBar)
        toolbarLogo = requireView().findViewById(R.id.toolbarLogo)
        buttonsWrapper = requireView().findViewById(R.id.buttonsWrapper)
        versionNo = requireView().findViewById(R.id.versionNo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews()

        // A requested start state is not applied yet. The state is parked at MAIN and the layout
        // listener swaps in the real value later. Example: START_STATE=DELIVERY_EXPANDED with no
        // bundle gives MAIN here, updateState(MAIN) below, then DELIVERY_EXPANDED after layout.
        if (startState != null) {
            state = MainScreenState.MAIN
        }

        // A restored state wins over the argument. The local val shadows the field, hence
        // this.state.
        if (savedInstanceState != null) {
            val state = savedInstanceState.getString(KEY_VIEW_STATE)
            if (state != null) {
                this.state = MainScreenState.valueOf(state)
            }
            smallPizzaHeight = savedInstanceState.getInt(KEY_SMALL_PIZZA_HEIGHT, 0)
            originalPizzaHeight = savedInstanceState.getInt(KEY_ORIGINAL_PIZZA_HEIGHT, 0)
            textHeight = savedInstanceState.getInt(KEY_TEXT_HEIGHT, 0)
        }

        rxPermissions = RxPermissions(requireActivity())
        rxLocationProvider = ReactiveLocationProvider(requireContext())

        Timber.d("state $state")

        super.onViewCreated(view, savedInstanceState)

        // Toggles the side menu only while the drawer is not locked, but always hides the
        // keyboard.
        toolbar.setNavigationOnClickListener {
            if (!drawerLocked) {
                navigation?.toggleSideMenu()
            }
            hideKeyboard()
        }

        // After the first layout pass: remember the pizza height and apply the requested start state
        parent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (parent == null) {
                    return
                }

                // Measured only once, so a height restored from the bundle is kept instead of
                // being remeasured.
                if (originalPizzaHeight == 0) {
                    originalPizzaHeight = pizza.measuredHeight
                }

                // Removed on its first call, so this block runs once per view creation.
                parent.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Skipped when a restored bundle state replaced MAIN, so a rotation does not
                // reapply the start argument over the user's current state.
                if (startState != null && state == MainScreenState.MAIN) {
                    state = startState as MainScreenState
                    updateState(state)
                }
            }
        })

        versionNo.visibility = View.GONE
        // Clears the shared restaurant filters before opening address entry for delivery.
        delivery.setOnClickListener {
            restaurantsViewModel.clearFilters()
            navigation?.showSingleStringAddress(DeliveryType.DELIVERY, false, true)
        }

        takeaway.setOnClickListener { openRestaurantListWithLocation() }
        inRestaurant.setOnClickListener { openMapWithLocation() }
        coupons.setOnClickListener {
            navigation?.showCouponsScreen(AnalyticsHelper.CouponsEntryType.MAIN_SCREEN)
        }
        toolbarBasket.setOnClickListener {
            navigation?.showBasketSummaryScreen()
        }
        // The basket icon shows only while the counter is above zero; the subscription is tied to
        // the view lifecycle and ends with the view.
        viewModel.basketProductsCounterObservable()
                .bindToLifecycle(viewLifecycleOwner)
                .subscribe {
                    toolbarBasket.visibility = if (it > 0) View.VISIBLE else View.GONE
                }

        // Times may bind from cache synchronously; updateState then applies the initial state, so
        // START plays the entrance animation.
        loadDeliveryTimes()
        updateState(state)

        // The one-click flag follows whether a last order exists, and visibility is recalculated
        // at once.
        viewModel.getLastOrder().subscribe({ response ->
            oneClickVisible = response.data != null
            updateOneClickVisibility()
        }, Timber::e)

        oneClickOrder.setOnClickListener {
            reorder()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resubscribes on every resume and is disposed on pause. A logged-out emission hides
        // one-click and clears the stored last order.
        viewModel.isLoggedInObs()
                .bindUntilEvent(this, Lifecycle.Event.ON_PAUSE)
                .subscribe {
                    if (!it) {
                        oneClickVisible = false
                        viewModel.clearLastOrder()
                    }
                    updateOneClickVisibility()
                }
    }

    /**
     * Returns to MAIN, ungrays every button, re-evaluates one-click and pops the address fragment
     * from the child back stack.
     */
    override fun onDeliveryAddressFragmentCancelled() {
        state = MainScreenState.MAIN
        setButtonActive(null)
        updateOneClickVisibility()
        childFragmentManager.popBackStack()
    }

    override fun onDeliveryAddressSelected(forceSetAddress: Boolean) {
        showMenuScreen(forceSetAddress)
    }

    override fun showRestaurantsMap(onlyTakeaway: Boolean, userLocation: Location?) {
        navigation?.showRestaurantsMap(null, userLocation, onlyTakeaway)
    }

    /**
     * An existing basket is kept unless it is empty or the address change is forced. The cached
     * menu is always cleared before the menu opens.
     */
    private fun showMenuScreen(forceSetAddress: Boolean) {
        if (viewModel.isBasketEmpty() || forceSetAddress) {
            viewModel.startNewOrder()
        }

        viewModel.clearCachedMenu()
        navigation?.showMenuScreen()
    }

    @VisibleForTesting
    internal fun reorder() {
        viewModel.reorder()
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { lce ->
                    when {
                        lce.isLoading -> loadingLayout.showLoading()
                        lce.isError -> {
                            loadingLayout.hideLoading()
                            if (lce.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                                ObservableDialogs.dialogOk(activity!!,
                                        message = getString(R.string.error_restaurant_invalid_id))
                                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                                        .subscribe {}
                            } else if (lce.requireError.errorType == ErrorType.NO_PRODUCTS_FOR_REORDER) {
                                ObservableDialogs.dialogOk(activity!!,
                                        message = lce.requireError.string)
                                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                                        .subscribe {}
                            } else {
                                showNetworkError(this, lce.message)
                            }
                        }
                        else -> {
                            loadingLayout.hideLoading()
                            navigation?.showMenuScreen()
                            navigation?.showBasketSummaryScreen()
                        }
                    }
                }
    }

    private fun updateOneClickVisibility() {
        // Shown only when a last order exists and the state is not ENTER_ADDRESS; for example,
        // oneClickVisible true with ENTER_ADDRESS still gives GONE.
        oneClickOrder.visibility = if (oneClickVisible && state != MainScreenState.ENTER_ADDRESS) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun openRestaurantListWithLocation() {
        // The loading layout appears immediately, while the coroutine runs only while the fragment
        // is resumed and waits otherwise.
        loadingLayout.showLoading()
        lifecycleScope.launchWhenResumed {
            openRestaurantListWithLocationCoroutine()
        }
    }

    private fun openMapWithLocation() {
        // Same pattern as the takeaway button: show loading now and run the location work only
        // while resumed.
        loadingLayout.showLoading()
        lifecycleScope.launchWhenResumed {
            openMapWithLocationCoroutine()
        }
    }

    override fun onBackPressed(): Boolean {
        // Back first closes an open address fragment, then collapses an expanded or address state
        // to MAIN. START, MAIN and FETCH_LOCATION_* fall through to the base handling.
        if (childFragmentManager.findFragmentByTag("DeliveryAddressFragment") != null) {
            onDeliveryAddressFragmentCancelled()
            return true
        }

        if (state === MainScreenState.DELIVERY_EXPANDED
                || state === MainScreenState.TAKEAWAY_EXPANDED
                || state === MainScreenState.ENTER_ADDRESS) {
            showMain()
            updateOneClickVisibility()
            return true
        }

        return super.onBackPressed()
    }

    private fun loadDeliveryTimes() {
        // The field is copied into a local val so the null check smart-casts; a mutable property
        // would not.
        val cachedDeliveryTimes = cachedDeliveryTimes
        if (cachedDeliveryTimes != null) {
            bindDeliveryTimes(cachedDeliveryTimes)
        } else {
            viewModel.getDeliveryTimes()
                    .subscribe(Consumer { deliveryTimes ->
                        this.cachedDeliveryTimes = deliveryTimes
                        bindDeliveryTimes(deliveryTimes)
                    }, Timber::e)
        }
    }

    /**
     * A time of 0 or less hides the progress indicator; for example, takeAwayTime 0 gives
     * hasProgress false on the takeaway button.
     */
    private fun bindDeliveryTimes(deliveryTimes: DeliveryTimes) {
        delivery.progress = deliveryTimes.deliveryTime
        delivery.hasProgress = deliveryTimes.deliveryTime > 0

        takeaway.progress = deliveryTimes.takeAwayTime
        takeaway.hasProgress = deliveryTimes.takeAwayTime > 0
    }

    private fun fetchUserLocationForDelivery() {
        loadingLayout.showLoading()
        // With a location, geocoding runs only while a view still exists, but the localization
        // analytics fire regardless. Without a location, loading is hidden and address entry opens
        // directly.
        lifecycleScope.launchWhenResumed {
            getLocation()?.let {
                if (view != null) {
                    geoCode(it)
                }
                QuamerioWrapper.trackEvent("allow_localization_clicked")
                QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
            } ?: run {
                loadingLayout.hideLoading()
                navigation?.showSingleStringAddress(DeliveryType.DELIVERY)
            }
        }
    }

    private fun showMain() {
        state = MainScreenState.MAIN
        setButtonActive(null)
    }

    /**
     * The parameter shadows the state field, while updateOneClickVisibility reads the field. MAIN,
     * TAKEAWAY_EXPANDED and ENTER_ADDRESS only refresh one-click visibility.
     */
    private fun updateState(state: MainScreenState, withAnim: Boolean = false) {
        when (state) {
            MainScreenState.START -> startAnimation()
            MainScreenState.DELIVERY_EXPANDED,
            MainScreenState.FETCH_LOCATION_ADDRESS -> {
                setButtonActive(delivery)
                // Without coarse location permission the location step is skipped and address
                // entry opens straight away.
                val checkPermission = ActivityCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (checkPermission) {
                    fetchUserLocationForDelivery()
                } else {
                    navigation?.showSingleStringAddress(DeliveryType.DELIVERY)
                }
            }
            // Fetches the location without the permission check and without highlighting the
            // delivery button.
            MainScreenState.FETCH_LOCATION_ADDRESS_WITH_ASK -> {
                fetchUserLocationForDelivery()
            }
        }

        updateOneClickVisibility()
    }

    private fun geoCode(location: Location) {
        // Both outcomes end at address entry; a failed lookup only adds a toast. The subscription
        // ends on stop.
        viewModel.geoCode(location.longitude, location.latitude)
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { lce ->
                    Timber.d("geocode response: $lce")
                    if (lce.isLoading) {
                        loadingLayout?.showLoading()
                    } else {
                        loadingLayout?.hideLoading()
                        if (lce.data != null) {
                            navigation?.showSingleStringAddress(DeliveryType.DELIVERY)
                        } else {
                            Toast.makeText(context, R.string.error_address_not_found, Toast.LENGTH_LONG).show()
                            navigation?.showSingleStringAddress(DeliveryType.DELIVERY)
                        }
                    }
                }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored with valueOf, so renaming an enum constant makes restoring an older bundle
        // throw IllegalArgumentException.
        outState.putString(KEY_VIEW_STATE, state.name)
        outState.putInt(KEY_SMALL_PIZZA_HEIGHT, smallPizzaHeight)
        outState.putInt(KEY_ORIGINAL_PIZZA_HEIGHT, originalPizzaHeight)
        outState.putInt(KEY_TEXT_HEIGHT, textHeight)
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start until the flag is stored.
        if (showTutorial) {
            runWelcomeTutorial()
        }
    }

    /**
     * Reads the arguments once on first access. When the key is present, its value must cast to
     * MainScreenState or the cast throws.
     */
    private val startState: MainScreenState? by lazy {
        if (arguments?.containsKey(START_STATE) == true) {
            arguments!!.getSerializable(START_STATE) as MainScreenState
        } else {
            null
        }
    }

    /**
     * With null, all four buttons are ungrayed. With a button, that button is ungrayed and the
     * rest are grayed; for example, delivery leaves takeaway, inRestaurant and coupons grayed. The
     * others are re-enabled, but the chosen button's enabled flag is not touched.
     */
    private fun setButtonActive(button: MainButton?) {
        button?.grayed = false

        val grayOthers = button != null
        listOf(delivery, takeaway, inRestaurant, coupons)
                .filter { it !== button }
                .forEach {
                    it.grayed = grayOthers
                    it.isEnabled = true
                }
    }

    private fun startAnimation() {
        // Guards against a call made after the view has gone.
        if (view == null) {
            return
        }

        // Offsets are half the screen size; on a 1080-pixel-wide screen the pizza starts 540 px
        // right and 540 px up, since both axes use the width.
        val showAnimDistance = (resources.displayMetrics.widthPixels / 2).toFloat()
        val showAnimDistanceVer = (resources.displayMetrics.heightPixels / 2).toFloat()

        pizza.translationX = showAnimDistance
        pizza.translationY = -showAnimDistance
        pizza.animate()
                .translationY(0f)
                .translationX(0f)
                .setStartDelay(190)
                .setDuration(470).start()

        // Buttons rise from half the screen height below, staggered by start delays of 180, 340,
        // 490 and 670 ms, so they appear one after another.
        delivery.translationY = showAnimDistanceVer
        delivery.animate()
                .translationY(0f)
                .translationX(0f)
                .setStartDelay(180)
                .setDuration(470).start()

        takeaway.translationY = showAnimDistanceVer
        takeaway.animate()
                .translationY(0F)
                .translationX(0F)
                .setStartDelay(340)
                .setDuration(460).start()

        coupons.translationY = showAnimDistanceVer
        coupons.animate()
                .translationY(0f)
                .translationX(0f)
                .setStartDelay(490)
                .setDuration(480).start()

        inRestaurant.translationY = showAnimDistanceVer
        inRestaurant.animate()
                .translationY(0f)
                .translationX(0f)
                .setStartDelay(670)
                .setDuration(470).start()

        // The text slides in from the left, starting together with the delivery button.
        text.translationX = -showAnimDistance
        text.animate()
                .translationY(0f)
                .translationX(0f)
                .setStartDelay(180)
                .setDuration(460).start()
    }

    private fun runWelcomeTutorial() {
        // The action opens the restaurant list only while the fragment is still attached.
        showTutorial(
                playOn = toolbarLogo,
                message = getString(R.string.tutorial_welcome),
                holePadding = getDimenInt(R.dimen.tutorial_logo_margin),
                holeRoundingSize = 100,
                delay = 1200,
                action = {
                    if (isAdded) {
                        openRestaurantListWithLocation()
                    }
                })
        // The flag is stored as soon as the tutorial is scheduled, not when it finishes, so it
        // does not replay even if interrupted.
        tutorialPrefs.edit().putBoolean("mainTutorialPlayed", true).apply()
    }

    override fun onAddressOutsideDelivery() {
        // Does nothing without a context; answering yes opens the map with location.
        context?.let {
            ObservableDialogs.dialogYesNo(
                    it,
                    getString(R.string.no_transport),
                    getString(R.string.no_transport_detail))
                    .bindToLifecycle(viewLifecycleOwner)
                    .subscribe { result ->
                        Timber.d("result $result")
                        if (result) {
                            openMapWithLocation()
                        }
                    }
        }
    }

    /**
     * Uses viewLifecycleOwner, so it must be called while the view exists or it throws. The
     * restaurant is set whether or not geocoding finds an address, and the analytics fire at call
     * time, before any result.
     */
    fun setCurrentAddressAndRestaurant(location: Location,
                                       id: Int,
                                       deliveryType: DeliveryType,
                                       clearBasket: Boolean) {
        viewModel.geoCode(location.longitude, location.latitude)
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                .subscribe { lce ->
                    Timber.d("geocode response: $lce")
                    if (lce.isLoading) {
                        loadingLayout?.showLoading()
                    } else {
                        loadingLayout?.hideLoading()

                        if (lce.data != null) {
                            viewModel.setCurrentAddress(lce.data)
                            setRestaurant(id, deliveryType, clearBasket)
                        } else {
                            Toast.makeText(context, R.string.error_address_not_found, Toast.LENGTH_LONG).show()
                            setRestaurant(id, deliveryType, clearBasket)
                        }
                    }
                }

        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
    }

    /**
     * Success clears the cached menu and starts a new order when the basket is empty or
     * clearBasket is set. It then opens the menu with flags derived from the type: DINE_IN sets
     * isDineIn, TAKEAWAY sets onlyTakeaway, and DELIVERY sets neither. An invalid restaurant id
     * gets its own message.
     */
    private fun setRestaurant(id: Int,
                              deliveryType: DeliveryType,
                              clearBasket: Boolean) {
        viewModel.setRestaurant(id, deliveryType)
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe { lce ->
                    when {
                        lce.isLoading -> loadingLayout?.showLoading()
                        else -> {
                            loadingLayout?.hideLoading()

                            if (!lce.isError) {
                                viewModel.clearCachedMenu()
                                if (viewModel.isBasketEmpty() || clearBasket) {
                                    viewModel.startNewOrder()
                                }
                                navigation?.showMenuScreen(
                                        isDineIn = deliveryType == DeliveryType.DINE_IN,
                                        onlyTakeaway = deliveryType == DeliveryType.TAKEAWAY)
                            } else {
                                if (lce.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                                    showNetworkError(this, getString(R.string.error_restaurant_invalid_id))
                                } else {
                                    showNetworkError(this, lce.message)
                                }
                            }
                        }
                    }
                }
    }
}
