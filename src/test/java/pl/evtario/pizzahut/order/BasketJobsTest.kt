/*
 * Drives the basket screen through its rules with Robolectric. Each test builds a basket through
 * the menu helpers of the shared base, then acts on the basket's rows, time picker, handover
 * fields or submit. It then checks the shown total, a refusal dialog or the requests the test
 * backend recorded. The private helpers build on the base: basket puts one product in through the
 * menu and waits, via toBasket, until the basket's opening evaluation is answered, so no later
 * change is lost to it. line and field scroll the basket's RecyclerView until the wanted row is
 * bound, and submitRefused and ok press submit and dismiss the refusal. Tests that depend on
 * opening hours run inside at, which shifts the device's and the backend's zones so the local
 * clock reads the given time.
 */
package pl.evtario.pizzahut.order

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalTime

/** J22: the basket summary – its lines, recommended products, delivery time, handover and the rules of its submit. */
class BasketJobsTest : OrderingTestBase() {

    /** J22: + / − on a line and a recommended product added from the basket; the backend's evaluation re-prices the total. */
    @Test
    fun quantityAndRecommendedProductRepriceTheBasket() {
        basketWithMargherita()
        // The starting basket is a Margherita with one garlic sauce, priced at 42.99.
        assertEquals(zl("42.99"), total())
        line("Sos czosnkowy").findViewById<View>(R.id.basketQuantityPlus).performClick()
        // The total comes from the backend's evaluation, so it is polled until the new answer
        // lands: one more sauce takes 42.99 to 45.99, a step of 3.00.
        waitFor("two sauces") { total() == zl("45.99") }
        line("Sos czosnkowy").findViewById<View>(R.id.basketQuantityMinus).performClick()
        waitFor("one sauce") { total() == zl("42.99") }
        // The recommended row is found by its R.id.name view rather than basketProductName, and
        // its add button puts it in the basket: 42.99 + 5.99 = 48.98.
        line("Woda 0,5 l", R.id.name).findViewById<View>(R.id.add).performClick()
        waitFor("water added") { total() == zl("48.98") }
        // Called only for its wait: the water must now appear as a basket line.
        line("Woda 0,5 l")
        // The body of the latest evaluation request must name product 402.
        assertTrue(backend.received.last { it.path.startsWith("/v2/order/evaluation") }.body.contains("\"id\":402"))
    }

    /** J22: the delivery time picked in the time picker, within the restaurant's hours (restaurant 1 at noon): too early, too late, accepted. */
    @Test
    fun deliveryTimeIsPickedWithinOpeningHours() = at(LocalTime.NOON) {
        basket(restaurantId = 1)
        click(R.id.basketDeliveryTimeChange)
        waitFor("time picker") { dialog() is TimePickerDialog }
        val picker = dialog() as TimePickerDialog
        // Each pair is an hour the picker must refuse and the message expected for it: with the
        // clock at noon, restaurant 1 treats 12:00 as too early and 9:00 as too late.
        for ((time, message) in listOf(12 to R.string.time_picking_to_early, 9 to R.string.time_picking_to_late)) {
            pick(picker, time)
            // The message is formatted with X and cut before it, so only the fixed opening text is
            // matched against the dialog.
            waitFor("refused at $time:00") { dialogTexts().any { it.startsWith(string(message, "X").substringBefore("X")) } }
            ok()
        }
        // The same picker object is reused; 15:00 must close it and appear as the basket's time.
        pick(picker, 15)
        waitFor("time set") { !picker.isShowing && view<TextView>(R.id.basketDeliveryTime).text.toString() == "15:00" }
    }

    /** J22 → J26: a drive-thru restaurant's takeaway handed over on the parking: paid online only, the car number goes with the order (a takeaway below the delivery minimum is accepted); once paid, "on the parking lot" tells the restaurant. */
    @Test
    fun takeawayOnTheParkingCarriesTheCarNumber() {
        // A drink goes straight into the basket with no extras popup, which is why basket takes
        // the other branch here.
        basket(product = "Cola 0,5 l", category = "Napoje")
        click(R.id.onParkingCheckbox)
        type(R.id.basketTakeawayCarNo, "WA12345")
        click(R.id.basketScreenSubmit)
        // The customer-data step is ready only once the logged-in user's name has loaded into it.
        waitFor("customer data") { fragment("LoginFragment") != null && activity.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        click(R.id.simpleNext)
        waitFor("payment") { fragment("PaymentFragment")?.isResumed == true }
        assertFalse("cash is not taken on the parking", activity.findViewById<View>(R.id.cash).isShown)
        click(R.id.blik)
        type(R.id.blikCodeEd, "123456")
        // The request count before submit lets the wait look only at requests sent after it.
        val before = backend.received.size
        click(R.id.basketScreenSubmit)
        waitFor("order placed") { backend.received.drop(before).any { it.path.startsWith("/v4/order/submit") } }
        assertTrue(backend.received.last { it.path.startsWith("/v4/order/submit") }.body.contains("WA12345"))
        // The order's uuid, as the backend stored it, keys the payment, paid-mark and message
        // lookups below.
        val uuid = backend.orders().last().path("uuid").asText()
        waitFor("BLIK sent") { backend.payments(uuid).isNotEmpty() }
        backend.markPaid(uuid) // confirmed in the bank's app before the status screen first asks
        // A rate dialog may appear once the order is paid; each round clicks "Nie teraz" if it is
        // there, until the parking button is shown.
        waitFor("parking button") { find("Nie teraz")?.performClick(); activity.findViewById<View>(R.id.onParkingButton).isShown }
        click(R.id.onParkingButton)
        waitFor("parking panel closed") { !activity.findViewById<View>(R.id.onParkingStatusContainer).isShown }
        // single() fails unless exactly one message reached the backend for this order.
        val message = backend.orderMessages(uuid).single()
        assertEquals("PICK_ORDER" to "PRINTER", message.path("type").asText() to message.path("channel").asText())
        assertTrue(view<TextView>(R.id.deliveryType).text.endsWith(string(R.string.ph_drive)))
    }

    /** J22 rules: dine-in table numbers outside the allowed ranges are refused; table number and guest count are required. */
    @Test
    fun dineInTableNumberAndGuestCountRules() = at(LocalTime.NOON) {
        activity = startApp()
        logIn()
        activity.showRestaurantListScreen(isDineIn = true)
        restaurantFromList("Marszałkowska 100")
        assertTrue(backend.received.any { it.path.startsWith("/v3/restaurants/1/menu/DINE_IN") })
        // The dine-in menu is already shown by restaurantFromList, so basket must not open
        // restaurant 2's details again.
        basket(started = true)
        for (table in listOf("120", "99999999999")) { // out of the ranges; too long for a number
            // Setting the text alone brings the refusal; submit is not pressed for these values.
            field(R.string.table_number).setText(table)
            waitFor("table $table refused") { find(string(R.string.error_table_number)) != null }
            ok()
        }
        // With no valid table number the submit refusal names the table first; once 12 is set, it
        // names the guest count.
        submitRefused(R.string.dinein_table_number_required)
        field(R.string.table_number).setText("12")
        submitRefused(R.string.dinein_guest_count_required)
        field(R.string.guest_count).setText("2")
        click(R.id.basketScreenSubmit)
        waitFor("customer data") { fragment("LoginFragment") != null }
    }

    /** J22 rules: a delivery below the restaurant's minimum order value is refused until + brings it over. */
    @Test
    fun deliveryBelowTheMinimumOrderValueIsRefused() {
        activity = startApp()
        logIn()
        click(R.id.delivery)
        address("Puławska 140")
        // The menu counts as ready only when its Pizza category is shown.
        waitFor("menu") { fragment("MenuScreenFragment") != null && find("Pizza") != null }
        basket(product = "Cola 0,5 l", category = "Napoje", started = true)
        // X and Y fill the message's two arguments; submitRefused matches only the text before the
        // X.
        submitRefused(R.string.basket_min_order_price_not_reached, "X", "Y")
        // Each plus adds one 7.99 cola, so the expected totals run 15.98, 23.97, 31.96, 39.95; the
        // submit after the loop must then pass.
        for (quantity in 2..5) {
            line("Cola 0,5 l").findViewById<View>(R.id.basketQuantityPlus).performClick()
            waitFor("$quantity colas") { total() == zl((BigDecimal("7.99") * BigDecimal(quantity)).toPlainString()) }
        }
        click(R.id.basketScreenSubmit)
        waitFor("customer data") { fragment("LoginFragment") != null }
    }

    /** J22 rules: a restaurant closed all day (restaurant 4) shows the warning, refuses the submit and sends the time choice to another restaurant. */
    @Test
    fun restaurantClosedAllDayRefusesTheOrder() {
        basket(restaurantId = 4)
        assertEquals(string(R.string.restaurantClosedWarning), view<TextView>(R.id.basketDeliveryTime).text.toString())
        assertFalse(view<View>(R.id.basketScreenSubmit).isEnabled)
        // With the restaurant closed all day, the time change opens the restaurants list rather
        // than a picker.
        click(R.id.basketDeliveryTimeChange)
        waitFor("restaurants list") { fragment("RestaurantsSearchFragment") != null }
    }

    /** J22 rules: after closing time (restaurant 3 at 23:30) the time shows closed, and both picking a time and the submit are refused. */
    @Test
    fun restaurantClosedNowRefusesTimeAndSubmit() = at(LocalTime.of(23, 30)) {
        basket(restaurantId = 3)
        waitFor("closed time") { view<TextView>(R.id.basketDeliveryTime).text.toString() == string(R.string.now_closed) }
        click(R.id.basketDeliveryTimeChange)
        waitFor("time refused") { find(string(R.string.time_picking_restaurant_closed)) != null }
        // The refusal dialog has to be closed before the submit can be tried.
        ok()
        submitRefused(R.string.time_picking_restaurant_closed)
    }

    // ---- helpers ----

    /** A product into the basket from the menu shown ([restaurantId]'s takeaway menu unless [started]); a pizza takes garlic sauce from the extras popup. */
    private fun basket(restaurantId: Int = 2, product: String = "Margherita", category: String = "Pizza", started: Boolean = false) {
        // Without started, openMenu starts the app and logs in first.
        if (!started) openMenu(restaurantId)
        tap(category)
        tap(product)
        waitFor("product details") { fragment("ProductDetailsFragment") != null }
        click(R.id.productScreenSubmit)
        // Either the extras popup opens, for a pizza, or the product goes straight in and a
        // go-to-basket text appears, for a drink; the branch below follows whichever came.
        waitFor("extras or added") { fragment("ProductPopupFragment") != null || find(string(R.string.goto_basket)) != null }
        if (fragment("ProductPopupFragment") != null) {
            tap("Sos czosnkowy")
            toBasket { click(R.id.gotoBasket) }
        } else toBasket { tap(string(R.string.goto_basket)) }
    }

    /**
     * Sets the hour, with minute 0, on the open picker and confirms it with the positive button,
     * then idles so the app's check of that time runs.
     */
    private fun pick(picker: TimePickerDialog, hour: Int) {
        picker.updateTime(hour, 0)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Presses submit and waits for a dialog whose text starts with the message cut at its first X.
     * When args hold an X, the variable part is dropped; with no X, the whole formatted message
     * must open the dialog text.
     */
    private fun submitRefused(message: Int, vararg args: Any) {
        click(R.id.basketScreenSubmit)
        val text = string(message, *args).substringBefore("X")
        waitFor("refused: $text") { dialogTexts().any { it.startsWith(text) } }
        ok()
    }

    /**
     * Closes the latest showing dialog through its own ok view; dialog() is asserted non-null, so
     * this needs a dialog showing.
     */
    private fun ok() {
        dialog()!!.findViewById<View>(R.id.ok).performClick()
        idle()
    }

    /**
     * Formats an amount the way the basket shows prices, so totals are compared as text.
     */
    private fun zl(amount: String) = BigDecimal(amount).formatPriceWithCurrency()

    private fun total() = view<TextView>(R.id.basketTotalPrice).text.toString()

    /** The basket row whose [nameId] view shows [name]. */
    private fun line(name: String, nameId: Int = R.id.basketProductName): View {
        val list = view<RecyclerView>(R.id.basketScreenRecycler)
        // Starts from the top on each call, as an earlier search may have left the list scrolled
        // down.
        list.scrollToPosition(0)
        // Only attached children are searched, so a row out of view is not found until it is
        // scrolled in.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(nameId)?.text?.toString() == name }
        // scrollBy returns Unit, so the comparison is always true: each failed round scrolls 300
        // px and looks again, until waitFor's 10 s limit.
        waitFor("row $name") { row() != null || list.scrollBy(0, 300) == Unit && row() != null }
        return row()!!
    }

    /** The dine-in field with this hint. */
    private fun field(hint: Int): EditText {
        val list = view<RecyclerView>(R.id.basketScreenRecycler)
        // The dine-in inputs share the basketTakeawayCodeInput id and are told apart by their
        // hint.
        fun find() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<EditText>(R.id.basketTakeawayCodeInput) }
            .firstOrNull { it.hint?.toString() == string(hint) }
        waitFor("field ${string(hint)}") { find() != null || list.scrollBy(0, 300) == Unit && find() != null }
        return find()!!
    }

    /** An address typed, its first hint taken (the lookup waits 250 ms of the main looper's clock), then "start order". */
    private fun address(text: String) {
        type(R.id.searchSingleString, text)
        waitFor("hints for $text") {
            // Each round moves the main looper's clock 300 ms, past the lookup's 250 ms wait, so
            // the hints can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            activity.findViewById<RecyclerView>(R.id.addressHintsRecycler).let { it.isShown && it.findViewHolderForAdapterPosition(0) != null }
        }
        item(R.id.addressHintsRecycler)
        // startOrder is activated only once the picked address is accepted.
        waitFor("address accepted") { view<View>(R.id.startOrder).isActivated }
        click(R.id.startOrder)
    }

    /**
     * Clicks the row at position once its view holder is bound, then idles so the click's work
     * runs.
     */
    private fun item(listId: Int, position: Int = 0) {
        val list = view<RecyclerView>(listId)
        waitFor("item $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The restaurants list: an address typed, then the nearest restaurant picked, to its menu. */
    private fun restaurantFromList(text: String) {
        val app = RuntimeEnvironment.getApplication()
        // Permission is granted but both providers are off, so the list offers no located
        // restaurants and waits for a typed address.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        waitFor("restaurants list") { fragment("RestaurantsSearchFragment")?.isResumed == true }
        address(text)
        // The first row of the restaurants list is picked.
        item(R.id.recyclerView)
        waitFor("menu") { fragment("MenuScreenFragment") != null && find("Pizza") != null }
    }
}
