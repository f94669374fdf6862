/*
 * Declares the navigation contract that a host screen implements, so other screens can open, close
 * and unwind fragments without knowing the host. Callers pass flags such as delivery type, address
 * state, dine-in mode or user location through these methods. A NavigationAction lets a screen
 * defer a step, such as showing payment or coupons, and pass it along with the login and guest
 * screens. Kotlin overrides cannot redeclare default values, so every implementation inherits the
 * defaults declared here.
 */
package pl.evtario.pizzahut.ui

import android.location.Location
import android.os.Parcelable
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.maps.model.LatLng
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment
import pl.evtario.pizzahut.ui.main.MainScreenState
import pl.evtario.pizzahut.ui.product.ProductOption

interface MainNavigationInterface {
    fun closeAllAndShowMainScreen()
    fun closeAllAndShowRegisterScreen()
    fun closeAllScreens()
    fun closeProductDetailsScreen()
    fun closeProductPopupScreen()
    fun closeUntilMainScreen()
    fun closeUntilMenuScreen()
    fun closeUntilPaymentScreen()
    /**
     * addressIsSet defaults to false, so callers must pass true themselves when an address has
     * already been chosen.
     */
    fun closeUntilSingleString(addressIsSet: Boolean = false)
    fun enableDrawer()
    fun goBack()
    fun onAddressCorrectedSelected(mode: AddressCorrectionFragment.Mode, forceSetAddress: Boolean)
    /**
     * The action is nullable, so callers can pass an optional actionOnLogin value on unchanged.
     */
    fun performNavigationAction(action: NavigationAction?)
    fun popBackStack(tag: String? = null, inclusive: Boolean = false)
    fun reopenSingleString(deliveryType: DeliveryType, addressIsSet: Boolean = false)
    fun showAddressCorrectionFragment(mode: AddressCorrectionFragment.Mode)
    /**
     * Takes the same deferred action and expired-session flag as the login screen, but neither has
     * a default here, so both must be passed.
     */
    fun showAsGuestScreent(actionOnLogin: NavigationAction?, showSessionExpiredError: Boolean)
    fun showBasketSummaryScreen(checkUpsell: Boolean = true)
    fun showCitiesList()
    fun showCouponsScreen(entry: AnalyticsHelper.CouponsEntryType)
    fun showEditAddress(apiAddress: ApiAddress?)
    fun showForgotPasswordScreen(actionOnLogin: NavigationAction? = null, showSessionExpiredError: Boolean = false)
    fun showInformation()
    fun showInvoicesListScreen(insertToOrder: Boolean = false)
    /**
     * All three arguments have defaults, so a caller may pass none of them or only the ones it
     * needs.
     */
    fun showLoginScreen(actionOnLogin: NavigationAction? = null, showSessionExpiredError: Boolean = false, loginByMailDefaulMessage: String? = null)
    fun showMainScreen(state: MainScreenState = MainScreenState.MAIN)
    /**
     * onlyTakeaway is a nullable Boolean that defaults to false, so an implementation can receive
     * an explicit null as a third state.
     */
    fun showMenuScreen(defaultRestaurantMenuMode: Boolean = false, categoryIds: Array<Int>? = null, isDineIn: Boolean = false, onlyTakeaway: Boolean? = false)
    fun showMyProfile()
    fun showOrderDetails(uuid: String, orderNumber: Int)
    fun showOrderList()
    fun showOrderStatus(uuid: String? = null, closeAllScreens: Boolean = true)
    fun showPaymentScreen(canGoBack: Boolean = true)
    fun showProductConfigScreen(option: ProductOption, parentOptionId: Int?)
    fun showProductDetailsScreen(replaceParentFragment: Boolean = false)
    /**
     * isExtras has no default and comes after a defaulted parameter, so a caller that skips
     * parentUUID must pass isExtras by name.
     */
    fun showProductPopupScreen(upsellIds: List<Int>, parentUUID: UUID? = null, isExtras: Boolean)
    fun showProfileAddressesFragment()
    fun showProfileEditFragment()
    fun showRegisterScreen()
    fun showRegulations()
    fun showRestaurantDetails(restaurantId: Int, latLng: LatLng)
    fun showRestaurantListScreen(isDineIn: Boolean = false, onlyTakeaway: Boolean? = false, onlyDelivery: Boolean? = false,
                                 addressIsSet: Boolean = false, userLocation: Location? = null, fetchLocationOnStart: Boolean? = false)
    /**
     * transition defaults to the standard fragment-open transit constant from FragmentTransaction.
     */
    fun showRestaurantsMap(id: Int? = null, userLocation: Location? = null, onlyTakeaway: Boolean = false, onlyDelivery: Boolean = false,
                           showDetails: Boolean = false, transition: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                           isDineIn: Boolean = false, addressIsSet: Boolean = false)
    fun showSelectLoginOptionScreen()
    fun showSetConfigFragment()
    fun showSingleStringAddress(deliveryType: DeliveryType, addressIsSet: Boolean = false, runLocalization: Boolean = false)
    fun toggleSideMenu()

    @Parcelize
    data class NavigationAction(val type: NavigationActionType, val extras: Parcelable? = null): Parcelable

    /**
     * These are the only two deferred destinations a NavigationAction can hold.
     */
    enum class NavigationActionType {
        SHOW_PAYMENT_SCREEN,
        SHOW_COUPONS_SCREEN
    }
}
