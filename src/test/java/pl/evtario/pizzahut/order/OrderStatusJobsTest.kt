/*
 * Checks what the order status screen does when a BLIK payment is cancelled. The test sends a BLIK
 * code and cancels the payment on the backend before the screen's first status check. It then
 * confirms the error and expects a return to the payment screen, with no notification left.
 */
package pl.evtario.pizzahut.order

import android.app.NotificationManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.evtario.pizzahut.R

/** J26 rules: what the order's status screen does with a payment or an order that went wrong. */
class OrderStatusJobsTest : OrderingTestBase() {

    /** J26 rule: a BLIK payment cancelled in the bank's app is reported on the status screen; OK forgets the order (its notification goes) and goes back to the payment screen. */
    @Test
    fun cancelledPaymentIsReportedAndTheOrderForgotten() {
        takeawayPayment()
        click(R.id.blik)
        type(R.id.blikCodeEd, "777123")
        // The order count before submit tells the wait when a new order has been stored.
        val orders = backend.orders().size
        click(R.id.basketScreenSubmit)
        // The wait needs both a new order and a BLIK payment recorded for it, so the cancel below
        // has a payment to act on.
        waitFor("BLIK sent") { backend.orders().size > orders && backend.payments(backend.orders().last().path("uuid").asText()).isNotEmpty() }
        backend.cancelPayment(backend.orders().last().path("uuid").asText()) // before the status screen first asks
        waitFor("payment status error") { fragment("OrderStatusFragment") != null && find(string(R.string.error_payment_status)) != null }
        dialog()!!.findViewById<View>(R.id.ok).performClick()
        waitFor("back on the payment screen") { fragment("OrderStatusFragment") == null && fragment("PaymentFragment")?.isResumed == true }
        assertEquals(0, shadowOf(activity.getSystemService(NotificationManager::class.java)).size())
    }
}
