/*
 * Hosts the app's screens as fragments in one container and carries out the navigation requests
 * that fragments make through MainNavigationInterface. Most requests go through showPage, which
 * commits a fragment under a string tag and uses that same tag as the back-stack entry name, so
 * the closeUntil… and close… helpers only work when their tags match the ones used when showing. A
 * fragment-lifecycle callback sets the drawer's checked item and lock mode, and setupDrawer
 * rebuilds the drawer's items and header whenever the login state changes. Location lookups first
 * ask for runtime permissions, then try the location manager and fall back to the fused provider's
 * last location, with timeouts. Address and restaurant repository state is saved on instance-state
 * save and when the activity finishes from its last back-stack entry.
 */
package pl.evtario.pizzahut.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.coroutines.experimental.askPermission
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.jskierbi.bundle_helper.withArgs
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.UUID
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.architecture.ext.viewModel
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.base.App
import pl.evtario.pizzahut.base.BaseActivity
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.DeepLinkRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment
import pl.evtario.pizzahut.ui.address.AddressListFragment
import pl.evtario.pizzahut.ui.address.EditAddressFragment
import pl.evtario.pizzahut.ui.address.SingleStingAddressFragment
import pl.evtario.pizzahut.ui.basket.BasketSummaryFragment
import pl.evtario.pizzahut.ui.coupons.CouponsScreenFragment
import pl.evtario.pizzahut.ui.information.InformationFragment
import pl.evtario.pizzahut.ui.information.RegulationsFragment
import pl.evtario.pizzahut.ui.invoice.InvoicesListFragment
import pl.evtario.pizzahut.ui.login.LogInAsGuestFragment
import pl.evtario.pizzahut.ui.login.LoginByMailFragment
import pl.evtario.pizzahut.ui.login.RestorePasswordFragment
import pl.evtario.pizzahut.ui.login.SelectLoginOptionFragment
import pl.evtario.pizzahut.ui.login.register.RegisterFragment
import pl.evtario.pizzahut.ui.main.CityListScreenFragment
import pl.evtario.pizzahut.ui.main.MainFragment
import pl.evtario.pizzahut.ui.main.MainScreenState
import pl.evtario.pizzahut.ui.menu.MenuScreenFragment
import pl.evtario.pizzahut.ui.order.OrderDetailsFragment
import pl.evtario.pizzahut.ui.order.OrderListFragment
import pl.evtario.pizzahut.ui.order.OrderStatusFragment
import pl.evtario.pizzahut.ui.payment.PaymentFragment
import pl.evtario.pizzahut.ui.product.ProductDetailsScreenFragment
import pl.evtario.pizzahut.ui.product.ProductOption
import pl.evtario.pizzahut.ui.productconfig.ProductConfigScreenFragment
import pl.evtario.pizzahut.ui.productconfig.SetsConfigFragment
import pl.evtario.pizzahut.ui.productpopup.ProductPopupFragment
import pl.evtario.pizzahut.ui.profile.EditProfileFragment
import pl.evtario.pizzahut.ui.profile.MyProfileFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantDetailsFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsListFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsMapFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

/**
 * Implements every MainNavigationInterface call here, so fragments ask this activity to change
 * screens instead of running fragment transactions themselves.
 */
class MainActivity : BaseActivity(), MainNavigationInterface {
    /**
     * Koin injection is lazy, so each repository is resolved the first time it is used, not when
     * the activity is constructed.
     */
    private val addressRepository: AddressRepository by inject()
    private val sessionRepository: SessionRepository by inject()
    private val deepLinkRepository: DeepLinkRepository by inject()
    private val orderRepository: OrderRepository by inject()
    private val restaurantRepository: RestaurantRepository by inject()
    private val userProfileRepository: UserProfileRepository by inject()
    private val analyticsHelper: AnalyticsHelper by inject()

    /**
     * Receives the address found by reverse geocoding and supplies the upsell ids checked before
     * the basket summary opens.
     */
    private val viewModel: MainActivityViewModel by viewModel()

    companion object {
        // Intent extra key for an order UUID; both handleShowOrderStatus (from onCreate) and
        // onNewIntent read it.
        const val EXTRA_SHOW_ORDER_STATUS = "EXTRA_SHOW_ORDER_STATUS"
    }

    /**
     * Looked up on each access from the application-wide instance under the name "default";
     * onCreate reads its "showWelcomeFragment" flag to choose the first screen.
     */
    val defaultPrefs: SharedPreferences
        get() = App.instance.getSharedPreferences("default", Context.MODE_PRIVATE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawerLayout.setStatusBarBackground(R.color.white)
        // Registered with recursive = false, so only fragments held directly by the activity's
        // manager trigger it, and child fragments do not. Each time such a fragment resumes, the
        // drawer highlight and lock mode are set again to match it.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                // The check compares exact classes, so a subclass of MainFragment or
                // MenuScreenFragment would get the "none" highlight and a locked drawer.
                val cls = f::class
                Timber.d("cls $cls")
                if (cls == MainFragment::class) {
                    sideMenuView.setCheckedItem(R.id.drawer_home)
                } else {
                    sideMenuView.setCheckedItem(R.id.drawer_none)
                }
                // Swiping the drawer open is allowed only on MainFragment and MenuScreenFragment;
                // every other screen locks it closed until the next resume changes it.
                drawerLayout.setDrawerLockMode(if (cls == MainFragment::class || cls == MenuScreenFragment::class) {
                    DrawerLayout.LOCK_MODE_UNLOCKED
                } else {
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                })
            }

        }, false)
        // Runs only on a fresh start; after recreation the FragmentManager restores the previous
        // back stack, and pushing a first page again would stack a duplicate.
        if (savedInstanceState == null) {
            // The flag defaults to true, so a first launch opens the login-option screen until
            // something stores false.
            if (defaultPrefs.getBoolean("showWelcomeFragment", true)) {
                showPage(SelectLoginOptionFragment(), "SelectLoginOptionFragment")
            } else {
                showPage(MainFragment(), "MainFragment")
            }
        }

        setupDrawer()
        // Returning false keeps NavigationView from showing the tapped item as selected; the
        // selection is instead set by the fragment-lifecycle callback above.
        sideMenuView.setNavigationItemSelectedListener {
            // Tapping the item that is already checked only closes the drawer and does not reopen
            // the same screen.
            if (it.isChecked) {
                closeSideMenu()
                return@setNavigationItemSelectedListener true
            }
            when (it.itemId) {
                R.id.drawer_menu -> {
                    // Drops the cached default menu before opening the menu in default-restaurant
                    // mode (true).
                    restaurantRepository.clearCachedDefaultMenu()
                    showMenuScreen(true)
                }
                R.id.drawer_home -> {
                    // Pops the whole back stack before showing MainFragment, so Home ends up as
                    // the only entry; returning true marks the Home item as selected.
                    closeAllScreens()
                    showMainScreen()
                    return@setNavigationItemSelectedListener true
                }
                R.id.drawer_delivery -> showMainScreen(MainScreenState.DELIVERY_EXPANDED)
                R.id.drawer_takeaway -> showMainScreen(MainScreenState.TAKEAWAY_EXPANDED)
                // Pops back to MainFragment (keeping it), then resolves the location and opens the
                // restaurant list on top of it.
                R.id.drawer_restaurants -> {
                    closeSideMenu()
                    closeUntilMainScreen()
                    openRestaurantsListWithLocation()
                }
                R.id.drawer_coupons -> showCouponsScreen(AnalyticsHelper.CouponsEntryType.SIDE_MENU)
                R.id.drawer_info -> showInformation()
                R.id.drawer_history -> showOrderList()
                R.id.drawer_profile -> showMyProfile()
                // Along with ending the session, clears the take-away pass on the current basket,
                // if there is one, and clears the current order. The drawer is not rebuilt here.
                R.id.drawer_logout -> {
                    sessionRepository.logout()
                    if (restaurantRepository.orderBasket.value != null) {
                        restaurantRepository.orderBasket.value!!.takeAwayPass = ""
                    }
                    orderRepository.clearCurrentOrder()
                    QuamerioWrapper.trackEvent("logout")
                }
            }
            false
        }
        // Runs on every onCreate, including after recreation, so an order-status extra in the
        // launch intent is handled in both cases.
        handleShowOrderStatus(this.intent)
    }

    /**
     * Holds the running restaurant-list location coroutine so that a new request cancels the
     * previous one first.
     */
    var locationJob: Job? = null
    /**
     * Shows the activity-level loading overlay and starts openMapWithLocationCoroutine once the
     * activity is resumed.
     */
    private fun openMapWithLocation() {
        loadingLayout.showLoading()
        lifecycleScope.launchWhenResumed {
            openMapWithLocationCoroutine()
        }
    }

    /**
     * Cancels any earlier lookup, then shows loading inside the top fragment's own LoadingLayout.
     * The layout is null when the top fragment has no view or no view with the loadingLayout id,
     * and it is passed on as it is to OpenRestaurantsListWithLocation.
     */
    private fun openRestaurantsListWithLocation() {
        Timber.e("openRestaurantsListWithLocation 1")
        locationJob?.cancel()
        val fragmentLoadingLayout = supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view
                ?.findViewById<LoadingLayout>(com.pizzahutpl.R.id.loadingLayout)
        fragmentLoadingLayout?.showLoading()
        // launchWhenResumed runs the block only while the activity is at least RESUMED, suspends
        // it while paused, and cancels it when the lifecycle is destroyed.
        locationJob = lifecycleScope.launchWhenResumed {
            OpenRestaurantsListWithLocation(this@MainActivity, fragmentLoadingLayout).invokeSuspend()

        }
    }

    /**
     * Reverse-geocodes the location; lce() turns the stream into loading/content/error states, and
     * the subscription is disposed at ON_STOP. Loading shows the overlay, and any later state
     * hides it. A state with no data, which includes errors, shows the "address not found" toast;
     * otherwise the address goes to the view model. The two analytics calls at the end run at
     * once, whatever the geocoding result. Note that geoCode takes longitude before latitude.
     */
    fun setCurrentAddressFromLocation(location: Location) {
        addressRepository.geoCode(location.longitude, location.latitude).lce()
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP).subscribe(object : Consumer<Lce<ApiAddress>> {
            override fun accept(lce: Lce<ApiAddress>) {
                Timber.d("geocode response: $lce")
                if (lce.isLoading) {
                    loadingLayout?.showLoading()
                } else {
                    loadingLayout?.hideLoading()
                    val address = lce.data
                    if (address != null) {
                        viewModel.setCurrentAddress(address)
                    } else {
                        Toast.makeText(this@MainActivity, R.string.error_address_not_found, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        QuamerioWrapper.trackEvent("allow_localization_clicked")
        QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
    }

    /**
     * Chooses one of three cases. If there is a notification extra, it marks the order state as
     * recreated, cancels that order's notification and opens status for that UUID. Otherwise, if
     * the repository asks for it, status opens with no UUID. In any other case recreatedOrderState
     * is reset to false.
     */
    private fun handleShowOrderStatus(intent: Intent?) {
        val orderUUID = intent?.getStringExtra(EXTRA_SHOW_ORDER_STATUS)
        if (orderUUID != null) {
            Timber.d("showOrderStatusNotificationRecreated")
            orderRepository.recreatedOrderState = true
            orderRepository.cancelOrderStatusNotification(orderUUID)
            showOrderStatus(orderUUID)
        } else if (orderRepository.shouldShowOrderStatus()) {
            Timber.d("showOrderStatusRepositoryRecreated")
            orderRepository.recreatedOrderState = true
            showOrderStatus()
        } else {
            orderRepository.recreatedOrderState = false
        }
    }

    /**
     * Handles intents delivered to the running activity. Intent data goes to the deep-link
     * repository even when it is null. An order-status extra opens that order's status, but,
     * unlike handleShowOrderStatus, it neither changes recreatedOrderState nor cancels the
     * notification.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.d("onNewIntentTest: ${intent.data} uuid ${intent.getStringExtra(EXTRA_SHOW_ORDER_STATUS)}")
        deepLinkRepository.handleDeepLink(intent.data)
        val orderUUID = intent.getStringExtra(EXTRA_SHOW_ORDER_STATUS)
        if (orderUUID != null) {
            showOrderStatus(orderUUID)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both subscriptions are bound until ON_PAUSE, so they are created again on every resume.
        // Login-state emissions rebuild the drawer on the main thread.
        sessionRepository.isLoggedInObs().observeOn(AndroidSchedulers.mainThread()).
                bindUntilEvent(this, Lifecycle.Event.ON_PAUSE).subscribe{
            setupDrawer()
        }
        // Every session event opens the login screen with the unauthorized message as its default
        // text.
        sessionRepository.sessionEvents().
            bindUntilEvent(this, Lifecycle.Event.ON_PAUSE).subscribe {
            showLoginScreen(showSessionExpiredError = true)
        }

    }

    /**
     * Back presses are handled in order: an open drawer is closed first; then the most recently
     * added BaseMainFragment (the list is reversed) may consume the press; only after that does
     * the back stack change. With a single entry left, the activity finishes and saves repository
     * state instead of popping into an empty container. For example, a stack of [MainFragment] has
     * count 1, so finish() is called.
     */
    override fun onBackPressed() {
        if (isSideMenuOpened()) {
            closeSideMenu()
            return
        }
        val fragmentList = supportFragmentManager.fragments.reversed()
        val f = fragmentList.firstOrNull { it is BaseMainFragment }
        if (f != null) {
            if ((f as BaseMainFragment).onBackPressed()) return
        }
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
            saveRepositoryState()
        } else super.onBackPressed()
    }

    /**
     * Repository state is saved together with the bundle; the other place it is saved is the
     * finishing path in onBackPressed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveRepositoryState()
    }

    private fun saveRepositoryState() {
        addressRepository.saveState()
        restaurantRepository.saveState()
    }

    /**
     * Goes through onBackPressed so that an open drawer and the top fragment's own back handling
     * get the first chance.
     */
    override fun goBack() {
        onBackPressed()
    }

    /**
     * A null tag with inclusive = true pops every entry; a tag with inclusive = false pops only
     * the entries above that named entry. A tag that is not on the stack pops nothing. The pop is
     * queued and runs later on the main thread, not immediately.
     */
    override fun popBackStack(tag: String?, inclusive: Boolean) {
        supportFragmentManager.popBackStack(tag, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
    }

    override fun toggleSideMenu() {
        if (isSideMenuOpened()) closeSideMenu()
        else openSideMenu()
    }

    /**
     * The drawer is opened and closed on the START edge only.
     */
    private fun isSideMenuOpened() = findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)
    private fun closeSideMenu() = findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    private fun openSideMenu() = drawerLayout.openDrawer(Gravity.START)

    /**
     * Removes the existing header first, so calling this again does not stack headers. Delivery
     * and takeaway items are always hidden and the menu item is always shown. Only a mail login
     * counts as logged in here, so another kind of session still gets the guest header with login
     * and register buttons.
     */
    private fun setupDrawer() {
        val menu = sideMenuView
        if (menu.headerCount > 0) menu.removeHeaderView(menu.getHeaderView(0))
        menu.menu.findItem(R.id.drawer_delivery).isVisible = false
        menu.menu.findItem(R.id.drawer_takeaway).isVisible = false
        menu.menu.findItem(R.id.drawer_menu).isVisible = true
        if (!sessionRepository.isLoggedInByMail()) {
            Timber.e("setupDrawer guest")
            menu.menu.findItem(R.id.drawer_profile).isVisible = false
            menu.menu.findItem(R.id.drawer_history).isVisible = false
            menu.menu.findItem(R.id.drawer_logout).isVisible = false

            val navHeaderView = menu.inflateHeaderView(R.layout.navigation_header)
            navHeaderView.findViewById<View>(com.pizzahutpl.R.id.loginButton).setOnClickListener {
                showLoginScreen()
            }
            navHeaderView.findViewById<View>(com.pizzahutpl.R.id.registerButton).setOnClickListener {
                showRegisterScreen()
            }
        } else {
            Timber.e("setupDrawer isLoggedIn")
            menu.menu.findItem(R.id.drawer_profile).isVisible = true
            menu.menu.findItem(R.id.drawer_history).isVisible = true
            menu.menu.findItem(R.id.drawer_logout).isVisible = true
            val navHeaderView = menu.inflateHeaderView(R.layout.navigation_header_logged)
            // Each call subscribes SetupDrawerConsumer for the header it just inflated.
            // bindToLifecycle disposes the subscription at the lifecycle event opposite to the
            // current one, for example at ON_PAUSE when the call comes from onResume.
            userProfileRepository.getUserProfileUpdates().bindToLifecycle(this).observeOn(AndroidSchedulers.mainThread()).subscribe(SetupDrawerConsumer(navHeaderView))
            navHeaderView.findViewById<View>(com.pizzahutpl.R.id.edit).setOnClickListener {
                showProfileEditFragment()
            }
        }
    }

    /**
     * The unlock lasts only until the next fragment resume, when the lifecycle callback sets the
     * lock mode again for that fragment.
     */
    override fun enableDrawer() {
        Timber.d("enableDrawer")
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }


    override fun showMainScreen(state: MainScreenState) {
        fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // START_STATE tells MainFragment which panel to show first, for example DELIVERY_EXPANDED
        // when chosen from the drawer.
        showPage(MainFragment().withArgs("START_STATE" to state), "MainFragment")
    }

    override fun showMenuScreen(defaultRestaurantMenuMode: Boolean, categoryIds: Array<Int>?,
                                isDineIn: Boolean,
                                onlyTakeaway: Boolean?) {
        // Menu options travel as fragment arguments; onlyTakeaway and categoryIds may be null.
        showPage(MenuScreenFragment().withArgs("ARG_DEFAULT_MENU" to defaultRestaurantMenuMode,
                "ARG_CATEGORY_IDS" to categoryIds,
                "ARG_IS_DINE_IN" to isDineIn,
                "ONLY_TAKEAWAY" to onlyTakeaway), "MenuScreenFragment")
        // Analytics are recorded only outside default-restaurant mode: DELIVERY records
        // "home_delivery_viewed", and any other delivery type records "take_away_viewed".
        if (!defaultRestaurantMenuMode) {
            when (addressRepository.currentDeliveryType) {
                DeliveryType.DELIVERY -> {
                    QuamerioWrapper.trackEvent("home_delivery_viewed")
                }
                else -> {
                    QuamerioWrapper.trackEvent("take_away_viewed")
                }
            }
        }
    }

    override fun showAddressCorrectionFragment(mode: AddressCorrectionFragment.Mode) {
        // Added on top rather than replacing the screen below, so MainFragment or
        // AddressListFragment stays in the manager, where onAddressCorrectedSelected can find it
        // by tag.
        showPage(AddressCorrectionFragment().withArgs("ARG_MODE" to mode),
                "AddressCorrectionFragment", replaceParentFragment = false)
    }

    override fun showEditAddress(apiAddress: ApiAddress?) {
        showPage(EditAddressFragment().withArgs("ARG_ADDRESS" to apiAddress),
                "EditAddressFragment", replaceParentFragment = false)
    }

    override fun showSingleStringAddress(deliveryType: DeliveryType, addressIsSet: Boolean, runLocalization: Boolean) {
        // The tag "SingleStingsAddress" must stay equal to the one used by closeUntilSingleString
        // and reopenSingleString.
        showPage(
                SingleStingAddressFragment().withArgs(
                        "DELIVERY_TYPE" to deliveryType,
                        "ADDRESS_IS_SET" to addressIsSet,
                        "RUN_LOCALIZATION" to runLocalization
                ), "SingleStingsAddress")
    }

    override fun showProductDetailsScreen(replaceParentFragment: Boolean) {
        showPage(ProductDetailsScreenFragment(), "ProductDetailsFragment",
                replaceParentFragment = replaceParentFragment)
    }

    override fun showAsGuestScreent(actionOnLogin: MainNavigationInterface.NavigationAction?, showSessionExpiredError: Boolean) {
        // Shown under the tag "LoginFragment", which differs from the "LoginByMailFragment" tag
        // checked in showLoginScreen.
        showPage(
                LogInAsGuestFragment().withArgs(
                        "ARG_ACTION_ON_LOGIN" to actionOnLogin,
                        "ARG_ERROR_UNAUTHORIZED" to showSessionExpiredError
                ), "LoginFragment")
    }

    override fun showProductConfigScreen(option: ProductOption, parentOptionId: Int?) {
        // Passes the option's id and name rather than the option object, and adds the screen over
        // the current one so the product screen underneath keeps its state.
        showPage(ProductConfigScreenFragment().withArgs(
                "ARG_PRODUCT_OPTION_ID" to option.id,
                "ARG_PRODUCT_PARENT_OPTION_ID" to parentOptionId,
                "ARG_PRODUCT_OPTION_NAME" to option.name
        ), "ProductConfigScreenFragment", replaceParentFragment = false)
    }

    override fun showSetConfigFragment() {
        showPage(SetsConfigFragment(), "SetsConfigFragment", replaceParentFragment = false)
    }

    override fun showRestaurantListScreen(
            isDineIn: Boolean,
            onlyTakeaway: Boolean?,
            onlyDelivery: Boolean?,
            addressIsSet: Boolean,
            userLocation: Location?,
            fetchLocationOnStart: Boolean?) {
        // The tag "RestaurantsSearchFragment" is not used by any close helper here; this entry
        // leaves only through normal back navigation.
        showPage(RestaurantsListFragment().withArgs(
                "ARG_IS_DINE_IN" to isDineIn,
                "ONLY_TAKEAWAY" to onlyTakeaway,
                "ONLY_DELIVERY" to onlyDelivery,
                "ADDRESS_IS_SET" to addressIsSet,
                "USER_LOCATION" to userLocation,
                "FETCH_LOCATION_ON_START" to fetchLocationOnStart
        )
                , "RestaurantsSearchFragment")
    }

    override fun showBasketSummaryScreen(checkUpsell: Boolean) {

        // With checkUpsell set, fetches upsell ids before the basket opens. Loading shows the
        // overlay. An error hides it and shows an OK dialog with the error text. Data that is null
        // or empty opens the basket summary. A non-empty list, for example [12, 40], opens the
        // product popup with those ids, and the basket is not shown.
        if (checkUpsell) {
            viewModel.getValidUpsellIds().lce()
                    .bindToLifecycle(this).subscribe(object : Consumer<Lce<List<Int>>> {
                override fun accept(t: Lce<List<Int>>) {
                    if (t.isLoading) {
                        loadingLayout.showLoading()
                    } else if (t.isError) {
                        loadingLayout.hideLoading()
                        ObservableDialogs.dialogOkError(this@MainActivity, getString(R.string.pizzahut), t.requireError.string).bindToLifecycle(this@MainActivity).subscribe()
                    } else {
                        loadingLayout.hideLoading()
                        val data = t.data
                        if (data != null) {
                            if (data.isEmpty()) {
                                showPage(BasketSummaryFragment(), "BasketScreenFragment")
                            } else {
                                showProductPopupScreen(data, null, false)
                            }
                        } else {
                            showPage(BasketSummaryFragment(), "BasketScreenFragment")
                        }
                    }
                }
            })
        } else {
            showPage(BasketSummaryFragment(), "BasketScreenFragment")
        }
    }

    override fun showLoginScreen(actionOnLogin: MainNavigationInterface.NavigationAction?,
                                 showSessionExpiredError: Boolean, loginByMailDefaulMessage: String?) {
        // If a visible LoginByMailFragment is already present, nothing is pushed, so repeated
        // session events do not stack login screens.
        val fragmentByTag = supportFragmentManager.findFragmentByTag("LoginByMailFragment")
        // The login screen is already on top
        if (fragmentByTag != null && fragmentByTag.isVisible) {
            return
        }
        // The default message is chosen in this order: an explicit loginByMailDefaulMessage;
        // otherwise the unauthorized text, but only when showSessionExpiredError is true;
        // otherwise null. For example, (null, true) gives the unauthorized text and (null, false)
        // gives null.
        showPage(LoginByMailFragment().withArgs(
                "ARG_ACTION_ON_LOGIN" to actionOnLogin,
                "ARG_DEFAULT_MSG" to (loginByMailDefaulMessage ?: getString(R.string.error_unauthorized).takeIf { showSessionExpiredError })
        ), "LoginByMailFragment")
    }

    override fun showSelectLoginOptionScreen() {
        showPage(SelectLoginOptionFragment(), "SelectLoginOptionFragment")
    }

    override fun showRegisterScreen() {
        showPage(RegisterFragment(), "RegisterFragment")
    }

    override fun closeAllAndShowRegisterScreen() {
        // The pop back to MainFragment is queued before this commit, so the register screen lands
        // on top of MainFragment.
        closeUntilMainScreen()
        showPage(RegisterFragment(), "RegisterFragment")
    }

    override fun showForgotPasswordScreen(actionOnLogin: MainNavigationInterface.NavigationAction?, showSessionExpiredError: Boolean) {
        showPage(RestorePasswordFragment(), "RestorePasswordFragment")
    }

    /**
     * A null action matches no branch and does nothing. The coupons branch casts extras to
     * CouponsEntryType, so a different extras type throws ClassCastException.
     */
    override fun performNavigationAction(action: MainNavigationInterface.NavigationAction?) {
        when (action?.type) {
            MainNavigationInterface.NavigationActionType.SHOW_PAYMENT_SCREEN -> {
                // Clears the current order before the payment screen opens.
                orderRepository.clearCurrentOrder()
                showPaymentScreen()
            }
            MainNavigationInterface.NavigationActionType.SHOW_COUPONS_SCREEN -> {
               showCouponsScreen(action.extras as AnalyticsHelper.CouponsEntryType)
            }
        }
    }

    override fun showPaymentScreen(canGoBack: Boolean) {
        // PaymentFragment.TAG is also used by onActivityResult and closeUntilPaymentScreen to find
        // this screen.
        showPage(PaymentFragment().withArgs(
                PaymentFragment.CAN_GO_BACK to canGoBack), PaymentFragment.TAG)
    }

    override fun showRestaurantsMap(integer: Int?,
                                    userLocation: Location?,
                                    onlyTakeaway: Boolean,
                                    onlyDelivery: Boolean,
                                    showDetails: Boolean,
                                    transition: Int,
                                    isDineIn: Boolean,
                                    addressIsSet: Boolean) {
        // Unlike the other screens, this one passes the caller's transition on to showPage.
        showPage(RestaurantsMapFragment().withArgs(
                RestaurantsMapFragment.ID to integer,
                RestaurantsMapFragment.USER_LOCATION to userLocation,
                RestaurantsMapFragment.SHOW_DETAILS to showDetails,
                "ARG_IS_DINE_IN" to isDineIn,
                "ONLY_TAKEAWAY" to onlyTakeaway,
                "ONLY_DELIVERY" to onlyDelivery,
                "ADDRESS_IS_SET" to addressIsSet
        ), RestaurantsMapFragment.TAG, transition = transition)
    }

    override fun showInvoicesListScreen(insertToOrder: Boolean) {
        showPage(InvoicesListFragment().withArgs("ARG_INSERT_TO_ORDER" to insertToOrder), "InvoicesListFragment")
    }

    override fun showInformation() {
        showPage(InformationFragment(), "InformationFragment")
    }

    override fun showRegulations() {
        showPage(RegulationsFragment(), "RegulationsFragment")
    }

    override fun showOrderStatus(uuid: String?, closeAllScreens: Boolean) {
        // The back stack is cleared first only when uuid is null and closeAllScreens is true. Both
        // branches push OrderStatusFragment with ORDER_UUID, which may be null.
        if (uuid == null) {
            if (closeAllScreens) {
                closeAllScreens()
            }
            showPage(OrderStatusFragment().withArgs("ORDER_UUID" to uuid), "OrderStatusFragment")
        } else {
            showPage(OrderStatusFragment().withArgs("ORDER_UUID" to uuid), "OrderStatusFragment")
        }
    }

    override fun showOrderDetails(uuid: String, orderNumber: Int) {
        showPage(OrderDetailsFragment().withArgs(
                "ORDER_UUID" to uuid,
                "ORDER_NUMBER" to orderNumber
        ), "OrderDetailsFragment")
    }

    override fun showOrderList() {
        showPage(OrderListFragment(), "OrderListFragment")
    }

    override fun showMyProfile() {
        showPage(MyProfileFragment(), "MyProfileFragment")
    }

    override fun showProfileEditFragment() {
        showPage(EditProfileFragment(), "EditProfileFragment")
    }

    override fun showProfileAddressesFragment() {
        showPage(AddressListFragment(), "ProfileAddressesFragment")
    }

    override fun showProductPopupScreen(upsellIds: List<Int>, parentUUID: UUID?, isExtras: Boolean) {
        // Records one upsell-list view per id before the popup is shown.
        upsellIds.forEach { analyticsHelper.viewUpsellList(it) }
        Timber.e("showProductPopupScreen upsellIds $upsellIds")
        showPage(ProductPopupFragment().withArgs(
                ProductPopupFragment.UPSELL_IDS to upsellIds,
                ProductPopupFragment.PARENT_UUID to parentUUID,
                ProductPopupFragment.IS_EXTRAS to isExtras
        ), ProductPopupFragment.TAG)
    }

    override fun showRestaurantDetails(restaurantId: Int, latLng: LatLng) {
        // Uses its own transaction instead of showPage. It pops any existing details entry,
        // inclusive, so only one stays on the stack, then adds a new one with slide-in and
        // slide-out pop animations. It uses commit(), not commitAllowingStateLoss, so calling it
        // after onSaveInstanceState throws IllegalStateException.
        val remark = "RestaurantDetailsFragment"
        val restaurantFragment = RestaurantDetailsFragment().withArgs(
            "ARG_RESTAURANT_ID" to restaurantId,
            "ARG_LNG_LAT" to latLng)
        supportFragmentManager.popBackStack(remark, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_bottom, 0,
                0, R.anim.slide_to_bottom)
            .add(R.id.fragmentContainer, restaurantFragment, remark)
            .addToBackStack(remark).commit()

    }

    override fun showCouponsScreen(entry: AnalyticsHelper.CouponsEntryType) {
        // With no session of either kind, the user is sent to login with a pending action that
        // holds the entry type; after login, performNavigationAction opens coupons with that same
        // entry. The entry analytics are recorded only when the screen is actually shown.
        if (!sessionRepository.isLoggedIn() && !sessionRepository.isLoggedInByMail()) {
            showLoginScreen(
                    MainNavigationInterface.NavigationAction(
                            MainNavigationInterface.NavigationActionType.SHOW_COUPONS_SCREEN,
                            entry
                    )
            )
        } else {
            showPage(CouponsScreenFragment(), "CouponsScreenFragment")
            analyticsHelper.couponsScreenEntry(entry)
        }

    }

    override fun showCitiesList() {
        showPage(CityListScreenFragment(), "CityListScreenFragment")
    }

    override fun closeProductPopupScreen() {
        // Inclusive: the popup entry itself is removed along with anything above it.
        popBackStack(ProductPopupFragment.TAG, true)
    }

    override fun closeProductDetailsScreen() {
        popBackStack("ProductDetailsFragment", true)
    }

    override fun closeUntilMainScreen() {
        // Not inclusive: MainFragment stays as the top entry.
        popBackStack("MainFragment", false)
    }

    override fun closeUntilPaymentScreen() {
        popBackStack(PaymentFragment.TAG, false)
    }

    override fun closeUntilSingleString(addressIsSet: Boolean) {
        // Pops everything above the single-string address entry; addressIsSet does not affect the
        // pop.
        popBackStack("SingleStingsAddress", false)
    }

    override fun reopenSingleString(deliveryType: DeliveryType, addressIsSet: Boolean) {
        // Pops down to the single-string entry, then goBack removes that entry through
        // onBackPressed, and a new instance is pushed with the new arguments. Because the pop is
        // only queued, onBackPressed reads backStackEntryCount before it has run.
        popBackStack("SingleStingsAddress", false)
        goBack()
        showSingleStringAddress(deliveryType, addressIsSet)
    }

    override fun closeUntilMenuScreen() {
        popBackStack("MenuScreenFragment", false)
    }

    override fun closeAllAndShowMainScreen() {
        closeAllScreens()
        showMainScreen()
    }

    override fun closeAllScreens() {
        // A null name with inclusive = true pops every back-stack entry.
        popBackStack(null, true)
    }


    /**
     * Closes the drawer, then replaces or adds the fragment in the container under the tag. By
     * default it replaces, records a back-stack entry named with the same tag and uses the open
     * transition. commitAllowingStateLoss does not throw after onSaveInstanceState, but a
     * transaction committed then can be lost if the activity is restored.
     */
    private fun showPage(fragment: Fragment, tag: String, addToBackstack: Boolean = true,
                         replaceParentFragment: Boolean = true,
                         transition: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
        if (isSideMenuOpened()) closeSideMenu()
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (replaceParentFragment)
            beginTransaction.replace(R.id.fragmentContainer, fragment, tag)
        else beginTransaction.add(R.id.fragmentContainer, fragment, tag)
        beginTransaction
            .setTransition(transition)
            .also { if (addToBackstack) it.addToBackStack(tag) }
            .commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Forwards the result to PaymentFragment, found by its tag, before super dispatches it. If no
     * such fragment exists, the as? cast yields null and only super runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment = supportFragmentManager.findFragmentByTag(PaymentFragment.TAG)
        (fragment as? PaymentFragment)?.onPaymentResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAddressCorrectedSelected(mode: AddressCorrectionFragment.Mode,
                                            forceSetAddress: Boolean) {
        // Sends the chosen address to the screen that opened the correction: MainFragment for
        // FROM_MAIN_SCREEN, AddressListFragment for FROM_PROFILE. If the tagged fragment is
        // missing, nothing happens.
        when(mode) {
            AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN -> {
                (supportFragmentManager.findFragmentByTag("MainFragment") as? MainFragment)
                        ?.onDeliveryAddressSelected(forceSetAddress)
            }
            AddressCorrectionFragment.Mode.FROM_PROFILE -> {
                (supportFragmentManager.findFragmentByTag("ProfileAddressesFragment") as? AddressListFragment)
                        ?.onDeliveryAddressSelected()
            }
        }
    }

    /**
     * Suspends while both location permissions are requested. A denial raises PermissionException,
     * which shows a toast when the permission is denied or denied forever and returns null.
     */
    suspend fun getLocation(): Location? {
        return try {
            askPermission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
            Timber.d("we have permissions")
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Starts from false for both providers, and that value stays when a provider check
            // throws.
            val providers = getLocationProvidersAvailability(false, locationManager, false)
            val gps_enabled = providers.first
            val network_enabled = providers.second
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            // Falls back to the fused provider when the location manager gives nothing in time
            if (gps_enabled) {
                val criteria = Criteria().also { it.accuracy = Criteria.ACCURACY_FINE }
                val result = withTimeoutOrNull(15000L) { locationManager.awaitSingleUpdate(criteria) }
                if (result != null) return result
                withTimeoutOrNull(5000L) { fusedLocationProviderClient.awaitLastLocation() }
                        ?: run { return null }
            } else if (network_enabled) {
                // The coarse network path waits 5 s for an update plus up to 5 s for the fused
                // last location.
                val criteria = Criteria().also { it.accuracy = Criteria.ACCURACY_COARSE }
                val result = withTimeoutOrNull(5000L) { locationManager.awaitSingleUpdate(criteria) }
                if (result != null) return result
                withTimeoutOrNull(5000L) { fusedLocationProviderClient.awaitLastLocation() }
                        ?: run { return null }
            } else {
                // With both providers disabled, the result is null without waiting.
                null
            }
        } catch (e: PermissionException) {
            if (e.hasDenied() || e.hasForeverDenied()) {
                Toast.makeText(
                        this, R.string.no_permissions_location,
                        Toast.LENGTH_LONG).show()
            }
            null
        }

    }

    /**
     * Returns (gps, network) as a Pair. Each isProviderEnabled call has its own try, so one
     * throwing does not affect the other, and a caught exception leaves the value passed in
     * unchanged.
     */
    private fun getLocationProvidersAvailability(
            gps_enabled: Boolean,
            locationManager: LocationManager,
            network_enabled: Boolean
    ): Pair<Boolean, Boolean> {
        var gpsEnabled = gps_enabled
        var networkEnabled = network_enabled
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }
        Timber.d("Location Through GPS : $gpsEnabled Location Through Network : $networkEnabled")
        return Pair(gpsEnabled, networkEnabled)
    }
}
