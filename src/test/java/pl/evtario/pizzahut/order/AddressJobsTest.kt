package pl.evtario.pizzahut.order

import android.location.Location
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.restaurants.RestaurantsMapFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsViewModel

/** J11 address correction from the profile's saved addresses; J14 restaurants map; J28b one-click reorder on the main screen. */
class AddressJobsTest : OrderingTestBase() {

    /** "Nowy" names two streets of Warszawa: the user picks one of the proposals, and it is saved. */
    @Test
    fun ambiguousAddressIsCorrectedByAProposalAndSaved() {
        val email = "ala${System.nanoTime()}@example.com"
        activity = startApp()
        logIn(email)
        activity.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(R.id.drawer_profile, 0)
        click(R.id.addresses)
        click(R.id.noAddressesAddNew)
        type(R.id.name, "Praca")
        type(R.id.street, "Nowy") // with no city yet, the street field asks for no suggestions
        type(R.id.houseNumber, "5")
        type(R.id.city, "Warszawa")
        click(R.id.next)
        waitFor("proposals") { fragment("AddressCorrectionFragment") != null && find("Nowy Świat 5") != null }
        tap("Nowy Zjazd 5")
        waitFor("address saved") { backend.profile(email)!!.path("addresses").size() == 1 }
        assertEquals("Nowy Zjazd", backend.profile(email)!!.path("addresses")[0].path("street").asText())
        waitFor("list shows it") { fragment("EditAddressFragment") == null && find("Nowy Zjazd 5, 00-301\u00A0Warszawa") != null }
    }

    /** A logged-in user's last takeaway order comes back into the basket by the main screen's one-click button. */
    @Test
    fun oneClickOrderRebuildsTheBasketFromTheLastOrder() {
        basketWithMargherita()
        type(R.id.basketTakeawayCodeInput, "Ola")
        click(R.id.basketScreenSubmit)
        waitFor("customer data") { fragment("LoginFragment") != null }
        click(R.id.simpleNext)
        waitFor("payment") { fragment("PaymentFragment") != null }
        click(R.id.cash)
        click(R.id.basketScreenSubmit)
        waitFor("order placed") { backend.orders().isNotEmpty() && fragment("OrderStatusFragment") != null }
        activity.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(R.id.drawer_home, 0)
        waitFor("main screen") { fragment("MainFragment")?.isResumed == true }
        click(R.id.oneClickOrder)
        // the completed order may bring the rate dialog first
        waitFor("basket rebuilt") { find("Not now")?.performClick(); fragment("BasketScreenFragment")?.isResumed == true && find("Margherita") != null }
    }

    /**
     * Dine-in on the map. Google's MapView never reports ready under Robolectric (no Play services to load the
     * map from), so the map's own onMapReady work does not run: the test reads the restaurants the map would
     * mark from the screen's view model, and picks one as the marker-click listener does for a restaurant
     * not chosen yet with an empty basket.
     */
    @Test
    fun dineInRestaurantPickedOnTheMapOpensItsMenu() {
        activity = startApp()
        logIn()
        activity.showRestaurantsMap(userLocation = Location("network").apply { latitude = 52.23; longitude = 21.01 }, isDineIn = true)
        waitFor("map") { fragment(RestaurantsMapFragment.TAG) != null }
        val restaurants = ViewModelProvider(activity).get(RestaurantsViewModel::class.java)
        var marked = listOf<Int>()
        val loading = restaurants.restaurantsFilteredFlowable.subscribe { marked = it.data.orEmpty().map { r -> r.id } }
        waitFor("restaurants") { marked.isNotEmpty() }
        loading.dispose()
        assertEquals(listOf(1, 3), marked) // only those with dine-in
        assertFalse(restaurants.isSameRestaurant(1, DeliveryType.DINE_IN) || restaurants.shouldShowBasketClearDialog(1, DeliveryType.DINE_IN))
        (fragment(RestaurantsMapFragment.TAG) as RestaurantsMapFragment).setRestaurant(1, DeliveryType.DINE_IN, false)
        waitFor("dine-in menu") { fragment("MenuScreenFragment") != null && backend.received.any { it.path.startsWith("/v3/restaurants/1/menu/DINE_IN") } }
    }
}
