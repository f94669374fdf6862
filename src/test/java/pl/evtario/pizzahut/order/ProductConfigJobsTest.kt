package pl.evtario.pizzahut.order

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import java.math.BigDecimal

/** J19, J20: a product's toppings and a set's size chosen on their own screens, priced by the backend. */
class ProductConfigJobsTest : OrderingTestBase() {

    /** J19: details → toppings → a topping re-priced by the backend → submit → the details show the new price. */
    @Test
    fun toppingChangesThePrice() {
        details("Pizza", "Margherita")
        tapIn("ProductDetailsFragment", "Składniki")
        waitFor("toppings") { fragment("ProductConfigScreenFragment")?.isResumed == true }
        tapIn("ProductConfigScreenFragment", "Pepperoni")
        waitFor("re-priced") { price("ProductConfigScreenFragment") == zl("45.99") }
        click(R.id.productScreenSubmit, "ProductConfigScreenFragment")
        waitFor("details with the new price") { fragment("ProductConfigScreenFragment") == null && price("ProductDetailsFragment") == zl("45.99") }
        // the configuration sent keeps the toppings not taken (Szynka) on offer
        assertNotNull(backend.received.lastOrNull { it.path.startsWith("/v1/product/configuration/details/2/") && it.body.contains("303") && it.body.contains("\"productId\":304") })
    }

    /** J19 rules: toppings beyond the pizza's maximum (6) are refused with a dialog; taking one off is always allowed. */
    @Test
    fun toppingsBeyondTheMaximumAreRefused() {
        details("Pizza", "Margherita")
        tapIn("ProductDetailsFragment", "Składniki")
        waitFor("toppings") { fragment("ProductConfigScreenFragment")?.isResumed == true }
        var total = BigDecimal("39.99")
        for ((name, cost) in listOf("Pepperoni" to "6.00", "Szynka" to "6.00", "Pieczarki" to "4.00", "Oliwki" to "4.00")) {
            tapIn("ProductConfigScreenFragment", name)
            total += BigDecimal(cost)
            waitFor("$name added") { price("ProductConfigScreenFragment") == zl(total.toPlainString()) }
        }
        tapIn("ProductConfigScreenFragment", "Cebula")
        waitFor("maximum reached") { find(string(R.string.max_toppings_reached, 6)) != null }
        dialog()!!.dismiss()
        assertEquals(zl("59.99"), price("ProductConfigScreenFragment"))
        tapIn("ProductConfigScreenFragment", "Oliwki")
        waitFor("topping taken off") { price("ProductConfigScreenFragment") == zl("55.99") }
    }

    /** J20: set details (restaurant 1) → size → the small set → submit, the sizes kept until priced → the details, with the set's tabs row in sight, settle on the small set and its price. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun setSizeSwapsTheSet() {
        details("Zestawy", "Zestaw Duet", restaurantId = 1)
        assertNotNull(find(string(R.string.size_medium)))
        tapIn("ProductDetailsFragment", string(R.string.size))
        waitFor("set sizes") { fragment("SetsConfigFragment")?.isResumed == true }
        tapIn("SetsConfigFragment", string(R.string.size_small))
        // while the backend is slow to answer (held here), the sizes stay on screen, where a failure would show
        synchronized(backend) {
            click(R.id.productScreenSubmit, "SetsConfigFragment")
            assertTrue(fragment("SetsConfigFragment")?.isResumed == true)
        }
        // then task by task: a list that binds its rows over and over never lets the main thread go idle
        val looper = shadowOf(Looper.getMainLooper())
        val until = System.currentTimeMillis() + 10_000
        var tasks = 0
        while (fragment("SetsConfigFragment") != null || price("ProductDetailsFragment") != zl("31.99") || !looper.isIdle) {
            if (looper.isIdle) Thread.sleep(20) else { looper.runOneTask(); tasks++ }
            assertTrue("the small set settles ($tasks tasks)", tasks < 5_000 && System.currentTimeMillis() < until)
        }
        assertNotNull(find(string(R.string.size_small), fragment("ProductDetailsFragment")!!.requireView()))
        assertNotNull(backend.received.lastOrNull { it.path.startsWith("/v1/product/configuration/details/1/") && it.body.contains("\"id\":202") })
    }

    private fun details(category: String, product: String, restaurantId: Int = 2) {
        openMenu(restaurantId)
        tap(category)
        tap(product)
        waitFor("product details") { fragment("ProductDetailsFragment")?.isResumed == true }
    }

    private fun zl(amount: String) = BigDecimal(amount).formatPriceWithCurrency()

    private fun price(tag: String): String? = fragment(tag)?.view?.findViewById<TextView>(R.id.productTotalPrice)?.text?.toString()

    /** Taps the row showing [text] on the screen of fragment [tag] (screens added over others share ids and texts). */
    private fun tapIn(tag: String, text: String) {
        waitFor("\"$text\" on $tag") {
            fragment(tag)!!.requireView().findViewById<RecyclerView>(R.id.productDetailsRecycler)?.takeIf { find(text, fragment(tag)!!.requireView()) == null }?.scrollBy(0, 300)
            idle()
            find(text, fragment(tag)!!.requireView()) != null
        }
        var v: View = find(text, fragment(tag)!!.requireView())!!
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    private fun click(id: Int, tag: String) {
        fragment(tag)!!.requireView().findViewById<View>(id).performClick()
        idle()
    }
}
