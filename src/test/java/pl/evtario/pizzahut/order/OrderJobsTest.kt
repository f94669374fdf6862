/*
 * Runs whole orders against the test backend through the shared base. Each test builds a
 * Margherita-with-garlic-sauce basket, goes through customer data and payment, then reads the
 * order the backend recorded to check its fields. Orders are read back with
 * backend.orders().last(), so each check concerns the order just submitted.
 */
package pl.evtario.pizzahut.order

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.evtario.pizzahut.R

/** J22–J26: the basket, the customer's data, payment, submission and the order's status. */
class OrderJobsTest : OrderingTestBase() {

    /** J22 rules: a takeaway needs a pickup name; a wrong promo code is refused, a right one goes with the order. */
    @Test
    fun basketRefusesMissingPickupNameAndWrongPromoCodeAndOrdersWithTheRightOne() {
        basketWithMargherita()
        // An empty pickup name must make the submit refuse.
        type(R.id.basketTakeawayCodeInput, "")
        click(R.id.basketScreenSubmit)
        waitFor("pickup name required") { find(string(R.string.takeaway_code_required)) != null }
        // Asserted non-null: the refusal dialog must be showing to be dismissed.
        dialog()!!.dismiss()
        type(R.id.basketDiscountInput, "NIEMA")
        click(R.id.basketDiscountSubmit)
        waitFor("wrong promo code") { find(string(R.string.invalid_promo_code)) != null }
        // The safe call allows the dialog to be gone already.
        dialog()?.dismiss()
        type(R.id.basketDiscountInput, "PIZZA20")
        click(R.id.basketDiscountSubmit)
        waitFor("promo code applied") { find("20%") != null }
        type(R.id.basketTakeawayCodeInput, "Ala")
        click(R.id.basketScreenSubmit)
        toPayment()
        payCash()
        assertEquals("34.39", backend.orders().last().path("totalAmount").asText()) // 42.99 less 20%
    }

    /** J22 → J23 → J24 → J26: a note under the pizza, pickup name, customer data, cash; the backend holds the order with the note, its status is shown. */
    @Test
    fun cashOrderIsSubmitted() {
        takeawayPayment(note = "bez cebuli")
        payCash()
        val order = backend.orders().last()
        assertEquals("CASH", order.path("paymentType").asText())
        assertEquals("Margherita: bez cebuli\n", order.path("deliveryNotes").asText()) // the sauce, with no note, adds nothing
        // Order lines come in basket order: the Margherita 111 first, then the sauce 501.
        assertEquals(listOf(111, 501), order.path("orderLines").map { it.path("product").path("id").asInt() })
        assertEquals(order.path("orderLines")[0].path("guid").asText(), order.path("orderLines")[1].path("parentGuid").asText()) // the sauce goes with its pizza
    }

    /** J25, J27, J28: a logged-in user's order notifies, is listed in the history, shows its details and is ordered again. */
    @Test
    fun orderHistoryDetailsAndReorder() {
        takeawayPayment()
        payCash()
        val notifications = org.robolectric.Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        // android.text is the notification's content-text extra.
        assertEquals(string(R.string.check_status), notifications.last().extras.getCharSequence("android.text").toString())
        // Measured from the order's stored delivery time, so the check does not depend on how long
        // the run took.
        val timeLeft = backend.orders().last().path("deliveryTime").asLong() - System.currentTimeMillis()
        assertTrue(notifications.last().timeoutAfter - 60_000 in timeLeft..timeLeft + 10_000) // the time left until the delivery time, plus a minute

        backend.statusStepMillis = 1 // picked up at once: the order goes to the history
        try {
            activity.showOrderList()
            // The user is new to this test, so its one order carries number 1 in the history.
            tap(string(R.string.order_with_number, 1))
            waitFor("order details") { fragment("OrderDetailsFragment") != null && find("Sos czosnkowy") != null }
            val before = backend.received.size
            click(R.id.orderAgain)
            // Reordering may land on the basket or on the menu; either is accepted, and the
            // backend's evaluation is what proves the reorder.
            waitFor("ordered again") { fragment("BasketScreenFragment")?.isResumed == true || fragment("MenuScreenFragment")?.isResumed == true }
            assertTrue(backend.received.drop(before).any { it.path.startsWith("/v2/order/evaluation") && it.body.contains("\"id\":111") })
        } finally {
            // Set back to 60 000 ms in finally, whether the steps above pass or fail.
            backend.statusStepMillis = 60_000
        }
    }
}
