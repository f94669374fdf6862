package pl.evtario.pizzahut.order

import android.Manifest
import android.content.Context
import android.location.Location
import pl.evtario.pizzahut.ui.address.AddressListFragment
import pl.evtario.pizzahut.ui.address.EditAddressFragment
import pl.evtario.pizzahut.ui.login.LoginByMailFragment
import android.location.LocationManager
import com.google.android.material.navigation.NavigationView
import pl.evtario.pizzahut.ui.restaurants.RestaurantsMapFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantDetailsFragment
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.AppTestBase
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.ui.address.SingleStingAddressFragment
import pl.evtario.pizzahut.ui.main.MainFragment
import pl.evtario.pizzahut.ui.menu.MenuScreenFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsListFragment

/** Ordering jobs J9–J17 driven through the screens from the app's start. */
class OrderingJobsTest : AppTestBase() {

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("showWelcomeFragment", false).commit()
        activity = startApp()
    }

    // ---- J9 main screen → J10 address entry → J17 menu ----

    @Test
    fun deliveryFromMainScreenByTypedAddressOpensTheRestaurantMenu() {
        val main = waitFor<MainFragment>()
        main.requireView().findViewById<View>(R.id.delivery).performClick()
        val address = waitFor<SingleStingAddressFragment>()
        address.requireView().findViewById<EditText>(R.id.searchSingleString).setText("Puławska 140")
        val hints = address.requireView().findViewById<RecyclerView>(R.id.addressHintsRecycler)
        clickItem(hints, 0)
        waitUntil("address accepted") { address.requireView().findViewById<View>(R.id.startOrder).isActivated }
        address.requireView().findViewById<View>(R.id.startOrder).performClick()
        val menu = waitFor<MenuScreenFragment>()
        waitUntil("menu request") { backend.received.any { it.path.startsWith("/v3/restaurants/2/menu/DELIVERY") } }
        assertTrue(menu.isVisible)
    }

    @Test
    fun addressRulesOutsideDeliveryAndUnknownStreet() {
        waitFor<MainFragment>().requireView().findViewById<View>(R.id.delivery).performClick()
        val address = waitFor<SingleStingAddressFragment>()
        val field = address.requireView().findViewById<EditText>(R.id.searchSingleString)
        field.setText("Nieznana 5")
        waitUntil("street search") { backend.received.any { it.path.startsWith("/v1/address/single-string/") } }
        address.requireView().findViewById<View>(R.id.startOrder).performClick()
        waitUntil("dialog") { dialogText() == activity.getString(R.string.single_string_error) }
        ShadowDialog.getLatestDialog().dismiss()
        field.setText("Grochowska 300")
        clickItem(address.requireView().findViewById(R.id.addressHintsRecycler), 0)
        waitUntil("outside delivery dialog") { dialogText() == activity.getString(R.string.no_transport_detail) }
        assertTrue(!address.requireView().findViewById<View>(R.id.startOrder).isActivated)
    }

    // ---- J9 takeaway → J13 restaurants list → J17 menu ----

    @Test
    fun takeawayFromMainScreenPicksARestaurantFromTheList() {
        noLocation()
        waitFor<MainFragment>().requireView().findViewById<View>(R.id.takeaway).performClick()
        val list = waitFor<RestaurantsListFragment>()
        list.requireView().findViewById<EditText>(R.id.searchSingleString).setText("Puławska 140")
        clickItem(list.requireView().findViewById(R.id.addressHintsRecycler), 0)
        waitUntil("address accepted") { list.requireView().findViewById<View>(R.id.startOrder).isActivated }
        list.requireView().findViewById<View>(R.id.startOrder).performClick()
        val restaurants = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("restaurants") { (restaurants.adapter?.itemCount ?: 0) > 0 }
        layout()
        assertEquals("Pizzeria Warszawa Mokotów", restaurants.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString())
        clickItem(restaurants, 0)
        waitFor<MenuScreenFragment>()
        waitUntil("menu request") { backend.received.any { it.path.startsWith("/v3/restaurants/2/menu/TAKEAWAY") } }
    }

    // ---- J9 dine-in → J14 restaurants map (with a location) / J13 list (without) ----

    @Test
    fun dineInAtALocationOpensTheRestaurantsMap() {
        noLocation()
        val lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        waitFor<MainFragment>().requireView().findViewById<View>(R.id.inRestaurant).performClick()
        val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 52.1880; longitude = 21.0215; time = System.currentTimeMillis() }
        waitUntil("map shown") { lm.simulateLocation(here); top() is RestaurantsMapFragment }
    }

    @Test
    fun dineInWithoutLocationOpensTheTakeawayList() {
        noLocation()
        waitFor<MainFragment>().requireView().findViewById<View>(R.id.inRestaurant).performClick()
        waitFor<RestaurantsListFragment>()
    }

    // ---- J2 side menu "Restaurants" → J13 list → J15 details ----

    @Test
    fun restaurantFromTheSideMenuListShowsItsDetails() {
        noLocation()
        activity.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(R.id.drawer_restaurants, 0)
        val list = waitFor<RestaurantsListFragment>()
        list.requireView().findViewById<EditText>(R.id.searchSingleString).setText("Floriańska 20")
        clickItem(list.requireView().findViewById(R.id.addressHintsRecycler), 0)
        waitUntil("address accepted") { list.requireView().findViewById<View>(R.id.startOrder).isActivated }
        list.requireView().findViewById<View>(R.id.startOrder).performClick()
        clickItem(list.requireView().findViewById(R.id.recyclerView), 0)
        val details = waitFor<RestaurantDetailsFragment>()
        waitUntil("details") { backend.received.any { it.path.startsWith("/v1/restaurants/3/TAKEAWAY") } }
        assertTrue(details.isVisible)
    }

    // ---- J17 default menu from the side menu ----

    @Test
    fun defaultMenuFromTheSideMenu() {
        activity.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(R.id.drawer_menu, 0)
        val menu = waitFor<MenuScreenFragment>()
        waitUntil("default menu request") { backend.received.any { it.path.startsWith("/v3/default-restaurant/menu/DELIVERY") } }
        assertTrue(menu.isVisible)
    }

    // ---- J12 saved addresses: add, edit and delete ----

    @Test
    fun savedAddressesAddEditAndDelete() {
        val email = logIn()
        activity.showProfileAddressesFragment()
        var list = waitFor<AddressListFragment>()
        list.requireView().findViewById<View>(R.id.noAddressesAddNew).performClick()
        val edit = waitFor<EditAddressFragment>()
        fill(edit, "Dom", "Warszawa", "Marszałkowska", "10")
        edit.requireView().findViewById<View>(R.id.next).performClick()
        waitUntil("address saved") { backend.profile(email)!!.path("addresses").size() == 1 }
        list = waitFor<AddressListFragment>()
        val rows = list.requireView().findViewById<RecyclerView>(R.id.addressesRV)
        waitUntil("list reloaded") { layout(); rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.invoiceItemEdit).performClick()
        waitFor<EditAddressFragment>().requireView().findViewById<EditText>(R.id.houseNumber).setText("12")
        top()!!.requireView().findViewById<View>(R.id.next).performClick()
        waitUntil("address changed") { backend.profile(email)!!.path("addresses")[0].path("houseNumber").asText() == "12" }
        waitUntil("list shows the change") { layout(); rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.invoiceItemAddress)?.text?.startsWith("Marszałkowska 12") == true }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.invoiceItemRemove).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        waitUntil("address deleted") { backend.profile(email)!!.path("addresses").size() == 0 }
    }

    @Test
    fun savedAddressFormRules() {
        logIn()
        activity.showProfileAddressesFragment()
        waitFor<AddressListFragment>().requireView().findViewById<View>(R.id.noAddressesAddNew).performClick()
        val edit = waitFor<EditAddressFragment>()
        fill(edit, "Dom", "Warszawa", "Marszałkowska", "abc")
        edit.requireView().findViewById<View>(R.id.next).performClick()
        waitUntil("house number refused") { dialogText() == activity.getString(R.string.incorrect_house_number) }
        ShadowDialog.getLatestDialog().dismiss()
        fill(edit, "Dom", "Warszawa", "Nieznana", "5")
        edit.requireView().findViewById<View>(R.id.next).performClick()
        waitUntil("unknown street refused") { dialogText() == activity.getString(R.string.bad_address) }
    }

    private fun logIn(): String {
        val email = "jan${System.nanoTime()}@example.com"
        backend.addUser(email, "Haslo123!", "Jan", "600100200")
        activity.showLoginScreen()
        val login = waitFor<LoginByMailFragment>()
        login.requireView().findViewById<EditText>(R.id.email).setText(email)
        login.requireView().findViewById<EditText>(R.id.password).setText("Haslo123!")
        login.requireView().findViewById<View>(R.id.simpleNext).performClick()
        waitFor<MainFragment>()
        return email
    }

    private fun fill(edit: Fragment, name: String, city: String, street: String, house: String) {
        val v = edit.requireView()
        v.findViewById<EditText>(R.id.name).setText(name)
        // The street before the city: the street suggestions (a blocking lookup, run on the
        // main thread under Robolectric) only ask once a city is there
        v.findViewById<EditText>(R.id.city).setText("")
        v.findViewById<EditText>(R.id.street).setText(street)
        v.findViewById<EditText>(R.id.houseNumber).setText(house)
        v.findViewById<EditText>(R.id.city).setText(city)
        idle()
    }

    // ---- helpers ----

    /** Location permission granted, both providers off: the app's location lookup finds nothing. */
    private fun noLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
    }

    private fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it.view != null }

    private inline fun <reified T : Fragment> waitFor(): T {
        waitUntil(T::class.java.simpleName + " shown, top is " + top()?.javaClass?.simpleName) { top() is T }
        return top() as T
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what; requests: " + backend.received.map { it.method + " " + it.path })
            Thread.sleep(20)
        }
    }

    private fun layout() {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        waitUntil("list item $position") { layout(); list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun dialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.body)?.text?.toString()
}
