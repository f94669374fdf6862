package pl.evtario.pizzahut.order

import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import pl.evtario.pizzahut.R

/** J11 address correction from the profile's saved addresses; J28b one-click reorder on the main screen. */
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
}
