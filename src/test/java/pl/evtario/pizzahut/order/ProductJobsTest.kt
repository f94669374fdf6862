/*
 * Runs the whole product-to-basket flow through the base helper, then checks for the pizza and its
 * sauce on screen and for a basket evaluation request containing 501.
 */
package pl.evtario.pizzahut.order

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J18–J21: a product from the menu, configured and put into the basket. */
class ProductJobsTest : OrderingTestBase() {

    /** J18, J21: details → add to basket → the extras popup offers the sauces → the chosen one joins the pizza. */
    @Test
    fun productWithExtrasGoesToBasket() {
        basketWithMargherita()
        assertNotNull(find("Margherita"))
        assertNotNull(find("Sos czosnkowy"))
        assertTrue(backend.received.any { it.path.startsWith("/v2/order/evaluation") && it.body.contains("501") })
    }
}
