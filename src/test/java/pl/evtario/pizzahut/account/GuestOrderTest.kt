package pl.evtario.pizzahut.account

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.order.OrderingTestBase

/** J3 → J22 → J23 → J24 → J26 without an account: a guest orders, then is asked to register. */
class GuestOrderTest : OrderingTestBase() {

    @Test
    fun guestOrdersWithCustomerDataThenIsAskedToRegister() {
        val email = "gosc${System.nanoTime()}@example.com"
        startAsGuest()
        val asked = backend.received.size
        basketWithMargherita(started = true)
        waitFor("the guest's profile read") {
            backend.received.drop(asked).any { it.path.startsWith("/v2/user/profile") } && !activity.findViewById<View>(R.id.loadingLayout).isShown
        }
        assertNull(dialog()) // an empty profile: the basket shows no error
        type(R.id.basketTakeawayCodeInput, "Jan")
        click(R.id.basketScreenSubmit)
        waitFor("customer data") { fragment("LoginFragment") != null }
        assertEquals("Jan", view<TextView>(R.id.name).text.toString())
        type(R.id.phoneNumber, "600 100 200")
        type(R.id.email, email)
        view<CheckBox>(R.id.acceptTerms).isChecked = true
        click(R.id.simpleNext)
        waitFor("payment") { fragment("PaymentFragment") != null }
        click(R.id.cash)
        click(R.id.basketScreenSubmit)
        waitFor("order status") { fragment("OrderStatusFragment") != null }
        val customer = ObjectMapper().readTree(backend.received.last { it.path.startsWith("/v4/order/submit") }.body).path("customer")
        assertEquals(listOf("Jan", "600 100 200", email), listOf("customerName", "phoneNumber", "emailAddress").map { customer.path(it).asText() })
        assertEquals("600 100 200", backend.orders().last().path("cellPhone").asText())

        waitFor("register prompt") { find("Not now")?.performClick(); activity.findViewById<View>(R.id.guestRegisterContainer)?.isShown == true }
        click(R.id.registerButton)
        waitFor("register form") { fragment("RegisterFragment") != null }
        assertEquals(email, view<TextView>(R.id.email).text.toString())
    }
}
