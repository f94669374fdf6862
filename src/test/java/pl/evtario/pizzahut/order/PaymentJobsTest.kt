/*
 * Drives the ordering app end to end under Robolectric, from the payment screen to the submitted
 * and paid order. Each test reaches the payment screen through the base class's helpers, such as
 * takeawayPayment, openMenu and toPayment. It then clicks views by id or by their shown text and
 * checks what the fake backend recorded for the order and its payment. The provider's pages never
 * really open. The test takes the intent the activity started for a result with the web payment
 * request code and hands a result back through the activity's shadow. Every waitFor names the
 * screen or request the next click depends on, so the steps keep their order.
 */
package pl.evtario.pizzahut.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.AutoResolveHelper
import com.payu.android.front.sdk.payment_library_google_pay_module.service.GooglePayService
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import com.payu.android.front.sdk.payment_library_webview_module.web.event.PaymentDetails
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService
import java.time.Duration
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.evtario.pizzahut.R

/** J24 payment and J31 invoice for the order: from the app's start through the payment screen to the order submitted and paid. */
class PaymentJobsTest : OrderingTestBase() {

    /** J24: card on delivery for a delivery order; the backend holds the order with that payment type. */
    @Test
    fun cardOnDeliveryForADeliveryOrder() = at(LocalTime.NOON) {
        // The base class's lookups and the helpers below read views through activity, so it is set
        // before any of them runs.
        activity = startApp()
        logIn()
        click(R.id.delivery)
        type(R.id.searchSingleString, "Marszałkowska 100")
        // Moves the main looper's clock on by a second, so that tasks posted with a delay after
        // typing can run before the hints are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // hints() measures and lays out the list on each call, which is what lets a view holder
        // for position 0 exist at all.
        waitFor("address hint") { hints().findViewHolderForAdapterPosition(0) != null }
        hints().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The test takes the start button's activated state as the sign that the picked address
        // was accepted.
        waitFor("address accepted") { view<View>(R.id.startOrder).isActivated }
        click(R.id.startOrder)
        margheritaToBasket()
        click(R.id.basketScreenSubmit)
        toPayment()
        click(R.id.cardDelivery)
        click(R.id.basketScreenSubmit)
        waitFor("order status") { fragment("OrderStatusFragment") != null }
        // The newest entry in the backend's list is the order this test has just submitted.
        val order = backend.orders().last()
        // Comparing two pairs checks both fields in one assertion, and a failure shows both
        // values.
        assertEquals("CARD_DEL" to "DELIVERY", order.path("paymentType").asText() to order.path("deliveryType").asText())
    }

    /** J24: pay-by-link chosen in the provider's chooser; paid on the provider's page, the order's status is shown. */
    @Test
    fun onlinePaymentByLinkIsPaidOnTheProvidersPage() {
        takeawayPayment()
        click(R.id.payu)
        // Picks the bank's row in the provider's chooser by its shown label.
        tap("Przelew z banku M")
        click(R.id.basketScreenSubmit)
        // By the time the page has been started, the order and its payment exist on the backend,
        // so the lookups below find them.
        val page = providerPage()
        val uuid = backend.orders().last().path("uuid").asText()
        // single() fails the test if more than one payment was created for the order.
        val method = backend.payments(uuid).single().path("paymentMethod")
        assertEquals("PBL" to "m", method.path("paymentType").asText() to method.path("paymentValue").asText())
        // The page's address is the backend's base URL followed by payu/pay/ and the uuid, e.g.
        // uuid "u1" gives "<baseUrl>payu/pay/u1".
        assertEquals("${backend.baseUrl}payu/pay/$uuid", page.intent.dataString)
        // The order is marked paid before the result comes back, so the status the app then asks
        // for is already the paid one.
        backend.markPaid(uuid)
        providerResult(page, WebPaymentStatus.SUCCESS)
        // Four conditions must all hold: the status screen is resumed, a status request for this
        // uuid has been made, the first step is checked and the payment status box is hidden.
        waitFor("paid order's status") {
            fragment("OrderStatusFragment")?.isResumed == true && backend.received.any { it.path == "/v1/order/status/$uuid" } &&
                view<CheckedTextView>(R.id.orderStep1).isChecked &&
                !activity.findViewById<View>(R.id.paymentStatusContainer).isShown
        }
    }

    /** J24: BLIK with a 6-digit code is confirmed in the bank's app, with no page to open. */
    @Test
    fun blikWithSixDigitCodeNeedsNoRedirect() {
        takeawayPayment()
        click(R.id.blik)
        // A code of exactly six digits is sent along with the payment as its authorization code.
        type(R.id.blikCodeEd, "777123")
        click(R.id.basketScreenSubmit)
        waitFor("order status") { fragment("OrderStatusFragment") != null }
        val uuid = backend.orders().last().path("uuid").asText()
        assertEquals("777123", backend.payments(uuid).single().path("paymentMethod").path("authorizationCode").asText())
        // No web payment page was started for a result.
        assertNull(startedForResult(WebPaymentService.REQUEST_CODE))
    }

    /** J24 rules: a BLIK code not 6 long is not sent (the provider's page opens); no result from the browser, or a cancel, fails. */
    @Test
    fun shortBlikCodeGoesToThePageAndUnfinishedPaymentsFail() {
        takeawayPayment()
        click(R.id.blik)
        // Five digits, one short of the six the payment needs.
        type(R.id.blikCodeEd, "77712")
        click(R.id.basketScreenSubmit)
        val page = providerPage()
        // The field is absent from the payment request, not merely empty.
        assertFalse(backend.payments(backend.orders().last().path("uuid").asText()).single().path("paymentMethod").has("authorizationCode"))
        // A cancelled result with no data is the case of the browser giving nothing back.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null)
        waitFor("payment failed") { shown(string(R.string.error_payu)) }
        // The error dialog must be dismissed before the taps below can reach the payment screen.
        // The !! fails the test if no dialog is shown.
        dialog()!!.dismiss()

        // A second try on the same payment screen. The lookups below again take the newest order.
        click(R.id.payu)
        tap("Przelew z banku P")
        click(R.id.basketScreenSubmit)
        val retry = providerPage()
        // The backend cancels the payment before the app receives the page's result.
        backend.cancelPayment(backend.orders().last().path("uuid").asText())
        providerResult(retry, WebPaymentStatus.CANCEL_PAYMENT)
        waitFor("payment failed") { shown(string(R.string.error_payu)) }
    }

    /** J24: a Google Pay choice kept from before, on a device without the wallet: the tile is hidden and the card request fails. */
    @Test
    fun googlePayWithoutTheWalletFails() {
        // commit() writes synchronously, so the preference is stored before the app reads it on
        // its way to the payment screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
            .putString("defaultPaymentMethod", "google_pay").commit()
        takeawayPayment()
        waitFor("methods shown, Google Pay not") {
            !activity.findViewById<View>(R.id.googlePay).isShown && backend.received.any { it.path == "/v1/payu/payment-methods" }
        }
        // Counts the merchant requests for restaurant 2. The count taken before submit tells a new
        // request apart from earlier ones.
        fun posIdRequests() = backend.received.count { it.path == "/v1/payu/restaurant/2/merchant" }
        val before = posIdRequests()
        click(R.id.basketScreenSubmit)
        waitFor("card request") { posIdRequests() > before && backend.orders().isNotEmpty() }
        // Runs the pending main-thread work, so that the card request has been started before its
        // result is handed in below.
        idle()
        // the stand-in answers by a pending result, which Robolectric does not deliver: hand it over as Android does
        shadowOf(activity).callOnActivityResult(GooglePayService.REQUEST_CODE, AutoResolveHelper.RESULT_ERROR, null)
        // The failed card request ends in the same payment error as the other methods.
        waitFor("payment failed") { shown(string(R.string.error_payu)) }
    }

    /** J31 → J24: the invoice tile opens the invoices to pick from; a new one is added and picked, and the order carries it. */
    @Test
    fun invoiceAddedOnThePaymentScreenGoesWithTheOrder() {
        takeawayPayment()
        click(R.id.invoice)
        waitFor("invoices") { fragment("InvoicesListFragment") != null }
        click(R.id.toolbarAddInvoice)
        addInvoice(activity)
        // Waits until the form is gone and the new invoice is listed under its name.
        waitFor("invoice added") { !activity.findViewById<View>(R.id.addInvoiceDataForm).isShown && shown("Firma") }
        tap("Firma")
        waitFor("invoice on the payment screen") { fragment("PaymentFragment")?.isResumed == true && shown("Firma") }
        payCash()
        // The newest submit request is taken, and its path is matched by prefix.
        val submit = backend.received.last { it.path.startsWith("/v4/order/submit") }.body
        // The raw JSON text is matched, so the check relies on the body having no spaces around
        // the colons. The body itself is the failure message.
        assertTrue(submit, submit.contains("\"invoice\":true") && submit.contains("\"taxid\":\"5260250274\""))
    }

    /** J24 rule: an online payment below 1 zł is refused (water with a 5 zł online-only promo code); nothing is ordered. */
    @Test
    fun onlinePaymentBelowOneZlotyIsRefused() {
        // The promo code used below is valid at restaurant 1.
        openMenu(restaurantId = 1)
        tap("Napoje")
        tap("Woda 0,5 l")
        waitFor("product details") { fragment("ProductDetailsFragment") != null }
        click(R.id.productScreenSubmit)
        toBasket { tap("Przejdź do koszyka") }
        type(R.id.basketDiscountInput, "DUET5")
        click(R.id.basketDiscountSubmit)
        // 0.99 PLN is the basket total after the code, just under the 1 zł limit.
        waitFor("promo code applied") { shown("0.99 PLN") }
        type(R.id.basketTakeawayCodeInput, "Ala")
        click(R.id.basketScreenSubmit)
        toPayment()
        // The order count before choosing payment proves below that the refusal adds no order.
        val orders = backend.orders().size
        click(R.id.blik)
        click(R.id.basketScreenSubmit)
        waitFor("refused") { shown(string(R.string.payments_options_payu_too_low_price)) }
        assertEquals(orders, backend.orders().size)
    }

    // ---- helpers ----

    private fun hints(): RecyclerView = activity.findViewById<RecyclerView>(R.id.addressHintsRecycler).also {
        // Gives the list an exact 720×1280 size and a layout pass. Without them a RecyclerView has
        // no children, and findViewHolderForAdapterPosition returns null.
        it.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 720, 1280)
    }

    /** [text] is shown; the rate dialog a paid order brings is answered first, as a user does. */
    private fun shown(text: String): Boolean {
        // Answering the dialog inside the check lets every waitFor that uses shown() get past it
        // instead of timing out behind it.
        find("Nie teraz")?.performClick()
        return find(text) != null
    }

    /** The payment provider's page the app opened for its result. */
    private fun providerPage(): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var page: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The found intent is kept from inside the lambda. startedForResult takes intents off the
        // shadow's queue, so calling it again would not return this one.
        waitFor("provider's page") { page = startedForResult(WebPaymentService.REQUEST_CODE); page != null }
        return page!!
    }

    /**
     * generateSequence keeps taking the next started-for-result intent until the queue returns
     * null. Every intent taken before the match, whatever its request code, is removed.
     * firstOrNull gives null when none match.
     */
    private fun startedForResult(requestCode: Int) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .firstOrNull { it.requestCode == requestCode }

    /** The provider's page ends with [status], as the provider reports it to the app. */
    private fun providerResult(page: org.robolectric.shadows.ShadowActivity.IntentForResult, status: WebPaymentStatus) {
        // RESULT_OK carries the payment details extra, and the status inside it is what tells
        // success from a cancel.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK,
            Intent().putExtra(WebPaymentService.EXTRA_PAYMENT_DETAILS, PaymentDetails(status)))
        // Lets the app handle the result before the caller's next check.
        idle()
    }
}
