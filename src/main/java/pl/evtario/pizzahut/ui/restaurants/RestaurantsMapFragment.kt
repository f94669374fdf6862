/*
 * Shows restaurants as clustered pins on a Google Maps MapView, with a filter panel, and turns a
 * pin tap into choosing a restaurant or opening its details. onViewCreated sets the view model's
 * filter flags, asks it to filter and sort, and requests the map. When the map is ready, it builds
 * a ClusterManager with a custom renderer, wires the click listeners and subscribes to the
 * filtered restaurant stream through loadRestaurants. Each data emission stores the list and calls
 * putMarkers, which places the camera once per view (tracked by wasPositionSet) and rebuilds the
 * pins. The fragment forwards its lifecycle calls to the MapView, which the map view needs in
 * order to work.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.koin.android.architecture.ext.viewModelByClass
import org.koin.dsl.context.emptyParameters
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout
import timber.log.Timber

class RestaurantsMapFragment : BaseMainFragment() {
    /**
     * Layout and screen name the base fragment reads to inflate this screen and label it.
     */
    override val viewLayoutId: Int = R.layout.fragment_restaurants_map
    override val screenNameResId: Int = R.string.screen_restaurant_map

    /**
     * Guards the camera so putMarkers places it on the first usable data only. onViewCreated
     * resets it, so each new view places the camera again. In the branch with no location it stays
     * false, so every later emission recomputes the all-restaurants bounds and moves the camera
     * again.
     */
    private var wasPositionSet: Boolean = false
    /**
     * Last list received from the view model; putMarkers rebuilds the cluster items from it.
     */
    private var restaurantList: List<RestaurantInfo> = listOf()
    /**
     * Set in onMapReady and cleared in onDestroyView; onStart uses a non-null value to tell that
     * the map is ready and it can subscribe again.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Created anew in each onMapReady; putMarkers does nothing while it is null.
     */
    private var manager: ClusterManager<MapItem>? = null
    private val viewModel: RestaurantsViewModel by viewModelByClass(true, RestaurantsViewModel::class, null, null, emptyParameters())
    lateinit var mapViewGoogle: MapView
    lateinit var filterButton: ImageView
    lateinit var listButton: ImageView
    lateinit var toolbar: Toolbar
    lateinit var filters: ConstraintLayout
    lateinit var cancel: Button
    lateinit var choose: Button
    lateinit var takeawayFilter: CheckBox
    lateinit var deliveryFilter: CheckBox
    lateinit var dineinFilter: CheckBox
    lateinit var loadingLayout: LoadingLayout
    lateinit var restaurantDetailsContainer: ConstraintLayout
    /**
     * This argument must be present: a missing value fails the cast to non-null Boolean. The other
     * flags below are nullable, and null counts as false wherever they are compared with true.
     */
    val isDineIn by lazy { arguments?.get("ARG_IS_DINE_IN") as Boolean }
    internal val onlyDelivery by lazy { arguments?.get("ONLY_DELIVERY") as Boolean? }
    internal val onlyTakeaway by lazy { arguments?.get("ONLY_TAKEAWAY") as Boolean? }
    private val restaurantId by lazy { arguments?.get(ID) as Int? }
    private val userLocation by lazy { arguments?.get(USER_LOCATION) as Location? }
    private val showDetails by lazy { arguments?.get(SHOW_DETAILS) as Boolean? }
    private val addressIsSet by lazy { arguments?.get("ADDRESS_IS_SET") as Boolean? }

    /**
     * Must run before any lateinit view below is touched, which is why onViewCreated calls it
     * right after super.
     */
    fun bindViews() {
        mapViewGoogle = currentView.findViewById(R.id.mapViewGoogle)
        filterButton = currentView.findViewById(R.id.filterButton)
        listButton = currentView.findViewById(R.id.listButton)
        toolbar = currentView.findViewById(R.id.toolbar)
        filters = currentView.findViewById(R.id.filters)
        takeawayFilter = currentView.findViewById(R.id.takeawayFilter)
        deliveryFilter = currentView.findViewById(R.id.deliveryFilter)
        dineinFilter = currentView.findViewById(R.id.dineinFilter)
        cancel = currentView.findViewById(R.id.cancel)
        choose = currentView.findViewById(R.id.choose)
        restaurantDetailsContainer = currentView.findViewById(R.id.restaurantDetailsContainer)
        loadingLayout = currentView.findViewById(R.id.loadingLayout)
    }

    companion object {
        val TAG = "RestaurantsMapFragment"
        val ID = "ID"
        val USER_LOCATION = "USER_LOCATION"
        val SHOW_DETAILS = "SHOW_DETAILS"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        // In dine-in mode the filter flags are forced to dine-in only and the filter button is
        // hidden, so the user cannot widen the result. Otherwise any filters left from an earlier
        // visit are cleared.
        if (isDineIn) {
            filterButton.visibility = View.GONE
            viewModel.dinein = true
            viewModel.delivery = false
            viewModel.takeaway = false
        } else {
            viewModel.clearFilters()
        }
        if (onlyTakeaway == true) {
            filterButton.visibility = View.GONE
        }
        // A new view has a new map whose camera has not been placed yet.
        wasPositionSet = false
        // Filtering starts before the map exists; the result is read only once loadRestaurants
        // subscribes in onMapReady.
        viewModel.filterAndSortRestaurants()
        // The MapView needs its own onCreate with the saved state before the map can be requested.
        mapViewGoogle.onCreate(savedInstanceState)
        mapViewGoogle.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                // The my-location layer is switched on only when coarse location permission is
                // granted, because the map refuses that layer without permission.
                map.isMyLocationEnabled = ContextCompat.checkSelfPermission(view.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                googleMap = map
                // Shows a default area until restaurant data moves the camera in putMarkers.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(Const.DEFAULT_POSITION, Const.DEFAULT_ZOOM))
                manager = ClusterManager(context, map)
                manager?.let {
                    val clusterRenderer = object : DefaultClusterRenderer<MapItem>(context, map, it) {
                        // Draws cluster badges from the cluster group layout, with the background
                        // removed so only that layout shows.
                        val iconGenerator = IconGenerator(context).apply {
                            val view = LayoutInflater.from(context).inflate(R.layout.view_cluster_group, null)
                            setContentView(view)
                            setBackground(null)
                        }
                        // Bitmaps keyed by badge text. Labels run from "2" to "9" plus "9+", so
                        // the cache holds at most nine bitmaps.
                        val cache = hashMapOf<String, BitmapDescriptor>()

                        init {
                            // With a minimum of 2, any group of markers the algorithm merges is
                            // drawn as a cluster rather than as separate pins, and a lone marker
                            // stays a pin.
                            minClusterSize = 2
                        }

                        override fun onBeforeClusterItemRendered(item: MapItem, markerOptions: MarkerOptions) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker))
                        }

                        override fun onBeforeClusterRendered(cluster: Cluster<MapItem>, markerOptions: MarkerOptions) {
                            // Clusters of ten or more share one label: a cluster of 14 pins shows
                            // "9+", and one of 3 shows "3".
                            val id = if (cluster.size < 10) {
                                "${cluster.size}"
                            } else {
                                "9+"
                            }
                            // A bitmap is made once per label and reused for every later cluster
                            // with that label.
                            val icon = cache[id]
                                ?: BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(id)).also { cache[id] = it }

                            markerOptions.icon(icon)
                        }
                    }
                    it.renderer = clusterRenderer
                }
                // How a restaurant tap is handled depends on the mode. Dine-in and takeaway-only
                // taps choose the restaurant and open the menu. Delivery-only taps just navigate
                // back. All other taps open the details screen. Returning true marks the tap as
                // handled.
                manager?.setOnClusterItemClickListener { mapItem ->
                    if (isDineIn) {
                        // If the same restaurant is already chosen for dine-in, no new selection
                        // is made: the cached menu is dropped, an order is started only when the
                        // basket is empty, and the menu opens.
                        if (viewModel.isSameRestaurant(mapItem.restaurant.id, DeliveryType.DINE_IN)) {
                            viewModel.clearCachedMenu()
                            if (viewModel.isBasketEmpty()) {
                                viewModel.startNewOrder()
                            }
                            navigation?.showMenuScreen(false, null, isDineIn)
                        } else if (viewModel.shouldShowBasketClearDialog(mapItem.restaurant.id, DeliveryType.DINE_IN)) {
                            ObservableDialogs.dialogYesNo(requireContext(), getString(R.string.pizzahut),
                                    getString(R.string.basket_clear_message), getString(R.string.ok), getString(R.string.cancel))
                                    .bindUntilEvent(this@RestaurantsMapFragment, Lifecycle.Event.ON_STOP)
                                    .subscribe {
                                        if (it) {
                                            setRestaurant(mapItem.restaurant.id, DeliveryType.DINE_IN, true)
                                        }
                                    }
                        } else {
                            // No confirmation is needed, so clearBasket is false and setRestaurant
                            // starts a new order only if the basket is empty.
                            setRestaurant(mapItem.restaurant.id, DeliveryType.DINE_IN, false)
                        }
                    } else {
                        // In delivery-only mode a tap does not select anything; it only closes
                        // screens through the navigation.
                        if (onlyDelivery == true) {
                            navigation?.closeUntilSingleString()
                        } else if (onlyTakeaway == true) {
                            if (viewModel.isSameRestaurant(mapItem.restaurant.id, DeliveryType.TAKEAWAY)) {
                                viewModel.clearCachedMenu()
                                if (viewModel.isBasketEmpty()) {
                                    viewModel.startNewOrder()
                                }
                                navigation?.showMenuScreen(false, null, false, onlyTakeaway)
                            } else if (viewModel.shouldShowBasketClearDialog(mapItem.restaurant.id, DeliveryType.TAKEAWAY)) {
                                ObservableDialogs.dialogYesNo(requireContext(), getString(R.string.pizzahut),
                                        getString(R.string.basket_clear_message), getString(R.string.ok), getString(R.string.cancel))
                                        .bindUntilEvent(this@RestaurantsMapFragment, Lifecycle.Event.ON_STOP)
                                        .subscribe {
                                            if (it) {
                                                setRestaurant(mapItem.restaurant.id, DeliveryType.TAKEAWAY, true)
                                            }
                                        }
                            } else {
                                setRestaurant(mapItem.restaurant.id, DeliveryType.TAKEAWAY, false)
                            }
                        } else {
                            // This is the general browsing mode. The pin's position goes with the
                            // id to the details screen.
                            loadRestaurantDetails(mapItem.restaurant.id, mapItem.position)
                        }
                    }
                    return@setOnClusterItemClickListener true
                }
                // Tapping a cluster zooms the camera to fit all of its pins, with a margin. For
                // example, a cluster of 3 pins ends with all 3 in view and the cluster split
                // apart.
                manager?.setOnClusterClickListener {
                    val bounds = LatLngBounds.builder()
                    for (item in it.items) {
                        bounds.include(item.position)
                    }
                    val mapBounds = bounds.build()
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, resources.getDimensionPixelSize(R.dimen.map_margin)))
                    return@setOnClusterClickListener true
                }
                // Without these two registrations the manager would not recluster on zoom or pan,
                // and neither click listener above would fire.
                map.setOnCameraIdleListener(manager)
                map.setOnMarkerClickListener(manager)
                // Subscribing only here ensures the map and manager exist when the first data
                // reaches putMarkers.
                loadRestaurants()
            }
        })
        // Opening the panel closes any details screen and reloads the checkboxes from the view
        // model's flags, so changes left unconfirmed after Cancel are discarded.
        filterButton.setOnClickListener {
            if (filters.visibility == View.VISIBLE) {
                filters.visibility = View.GONE
            } else {
                closeRestaurantDetails()
                takeawayFilter.isChecked = viewModel.takeaway
                deliveryFilter.isChecked = viewModel.delivery
                dineinFilter.isChecked = viewModel.dinein
                filters.visibility = View.VISIBLE
            }
        }
        cancel.setOnClickListener {
            filters.visibility = View.GONE
        }
        // Applies the checked flags to the view model, then updates the filter icon to match.
        choose.setOnClickListener {
            filters.visibility = View.GONE
            viewModel.applyFilters(takeawayFilter.isChecked, deliveryFilter.isChecked, dineinFilter.isChecked)
            updateToolbar()
        }
        // Removes this screen's back-stack entry, including it, and opens the list screen in the
        // same mode. A missing address flag is passed as false.
        listButton.setOnClickListener {
            navigation?.popBackStack(TAG, true)
            navigation?.showRestaurantListScreen(isDineIn, onlyTakeaway, onlyDelivery, addressIsSet ?: false)
        }
        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }
        updateToolbar()
    }

    /**
     * Back first closes an open filter panel; only then does the base fragment handle it.
     */
    override fun onBackPressed(): Boolean {
        if (filters.visibility == View.VISIBLE) {
            filters.visibility = View.GONE
            return true
        }
        return super.onBackPressed()
    }

    /**
     * The filter icon shows whether any filter is currently applied.
     */
    private fun updateToolbar() {
        filterButton.setImageResource(if (viewModel.filterApplied) R.drawable.ico_filtr_s else R.drawable.ico_filtr)
    }

    /**
     * Hides the filter panel and this layout's details container, then shows the details through
     * navigation.
     */
    private fun loadRestaurantDetails(restaurantId: Int, latLng: LatLng) {
        filters.visibility = View.GONE
        restaurantDetailsContainer.visibility = View.INVISIBLE
        navigation?.showRestaurantDetails(restaurantId, latLng)
    }

    /**
     * Pops the details fragment by name, itself included.
     */
    private fun closeRestaurantDetails() {
        navigation?.popBackStack("RestaurantDetailsFragment", true)
    }

    private fun loadRestaurants() {
        // The subscription ends at ON_STOP. Each new view registers again through onMapReady,
        // and a restart of the same view registers again through onStart.
        viewModel.restaurantsFilteredFlowable.bindUntilEvent(this@RestaurantsMapFragment, Lifecycle.Event.ON_STOP).subscribe { lce ->
            when {
                lce.isLoading -> {
                    Timber.d("showLoading")
                    loadingLayout.showLoading()
                }
                // This branch runs only when data is non-null, which is what the `!!` below relies
                // on.
                lce.data != null -> {
                    Timber.d("showData")
                    loadingLayout.hideLoading()
                    setRestaurants(lce.data!!)
                }
                else -> {
                    Timber.d("showError")
                    loadingLayout.hideLoading()
                    // On error the user sees a dialog, and pressing OK leaves this screen.
                    ObservableDialogs.dialogOkError(requireContext(), getString(R.string.app_name), getString(R.string.error_happened))
                            .bindToLifecycle(this@RestaurantsMapFragment)
                            .subscribe {
                                fragmentManager?.popBackStack()
                            }
                }
            }
        }
    }

    /**
     * If the map or manager is not ready yet, the list is still stored, but no pins are drawn on
     * this call.
     */
    internal fun setRestaurants(restaurants: List<RestaurantInfo>) {
        Timber.d("restaurant list size: ${restaurants.size}")
        restaurantList = restaurants
        putMarkers(googleMap, manager)
    }

    private fun putMarkers(map: GoogleMap? = googleMap, manager: ClusterManager<MapItem>?) {
        if (map == null || manager == null) {
            return
        }
        // A map view that has not been laid out has zero size, and fitting bounds with padding
        // needs a size. This call then draws nothing; restaurantList still holds the data.
        if (mapViewGoogle.width == 0) {
            return
        }
        if (!wasPositionSet) {
            // A requested restaurant centers the camera first. The bounds chosen below are then
            // skipped, so the camera stays on it.
            restaurantId?.let { id ->
                restaurantList.find { it.id == id }?.let { restaurant ->
                    if (restaurant.geoLat != null && restaurant.geoLng != null) {
                        wasPositionSet = true
                        val lat = LatLng(restaurant.geoLat!!, restaurant.geoLng!!)
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(lat, Const.DEFAULT_ZOOM_RESTAURANT))
                        if (showDetails == true) {
                            loadRestaurantDetails(restaurant.id, lat)
                        }
                    }
                }
            }
            // Camera target, by priority: a restaurant already centered above (no bounds), then
            // the set address, then the passed location, then the stored user location, then all
            // restaurants.
            val bounds: LatLngBounds? = if (wasPositionSet) {
                null
            } else if (addressIsSet == true) {
                wasPositionSet = true
                Timber.e("takeaway.setOnClickListener3 ${viewModel.addressRepository.userLocation} ${viewModel.addressRepository.currentAddress}")
                // Uses the current address when it has a latitude; a missing longitude there
                // becomes 0.0. Otherwise it uses the passed location, then the stored user
                // location.
                val lat: LatLng =
                        if(viewModel.addressRepository.currentAddress.lat != null)
                          LatLng(viewModel.addressRepository.currentAddress.lat ?: 0.0, viewModel.addressRepository.currentAddress.lng ?: 0.0)
                 else
                          userLocation?.let { LatLng(it.latitude, it.longitude) }
                              ?: LatLng(viewModel.addressRepository.userLocation?.latitude ?: 0.0, viewModel.addressRepository.userLocation?.longitude ?: 0.0)
                // The view model turns the point into bounds around the nearest restaurants.
                viewModel.getClosestRestaurantBoundingBox(lat!!.latitude, lat.longitude)
            } else if (userLocation != null) {
                wasPositionSet = true
                viewModel.getClosestRestaurantBoundingBox(userLocation?.latitude ?: 0.0, userLocation?.longitude ?: 0.0)
            } else if (viewModel.addressRepository.userLocation != null) {
                wasPositionSet = true
                viewModel.getClosestRestaurantBoundingBox(viewModel.addressRepository.userLocation?.latitude ?: 0.0, viewModel.addressRepository.userLocation?.longitude ?: 0.0)
            } else {
                wasPositionSet = false
                viewModel.getAllRestaurantsBoundingBox()
            }

            // With no bounds the camera stays where it is, either on the requested restaurant or
            // on the default position.
            if (bounds == null) {
                Timber.e("bounds == null")
            } else {
                // When the center equals the northeast corner, the bounds have no size, for
                // example a single restaurant. A fixed restaurant zoom is used instead of fitting
                // the bounds.
                if (bounds.center == bounds.northeast) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, Const.DEFAULT_ZOOM_RESTAURANT))
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, resources.getDimensionPixelSize(R.dimen.map_margin)))
                }
            }
        }
        Timber.d("setting new markers")
        // Items are cleared and added again on each call, so filter changes leave no old pins.
        // Restaurants without both coordinates get no pin.
        manager.clearItems()
        restaurantList.forEach {
            if (it.geoLat != null && it.geoLng != null) {
                manager.addItem(MapItem(it))
            }
        }

        // User marker: current address first, then the passed device location, then the stored user location
        viewModel.addressRepository.currentAddress.lng?.let {
            map?.addMarker(MarkerOptions()
                    .position(LatLng(viewModel.addressRepository.currentAddress.lat ?: 0.0, viewModel.addressRepository.currentAddress.lng ?: 0.0))
                    .title("First Pit Stop")
                    .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        } ?: userLocation?.let {
               map?.addMarker(MarkerOptions()
                .position(LatLng(it.latitude, it.longitude))
                .title("First Pit Stop")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
           }?: map?.addMarker(MarkerOptions()
                .position(LatLng(viewModel.addressRepository.userLocation?.latitude ?: 0.0, viewModel.addressRepository.userLocation?.longitude ?: 0.0))
                .title("First Pit Stop")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

        // Starts clustering and redraws the clusters from the items just added.
        manager.cluster()
    }

    override fun onStart() {
        super.onStart()
        // A non-null map means the same view is restarting after ON_STOP ended the subscription.
        // On a first start the map is null, and onMapReady subscribes instead.
        if (googleMap != null) {
            loadRestaurants()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the map view resumes drawing along with the fragment.
        mapViewGoogle.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Forwarded so the map view pauses along with the fragment.
        mapViewGoogle.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the map stops onStart of a later view from subscribing before that view's map
        // is ready.
        googleMap = null
        mapViewGoogle.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwarded so the map view can release memory when the system is low on it.
        mapViewGoogle.onLowMemory()
    }

    /**
     * Selects a restaurant for the given mode. The result stream is dropped when the view is
     * destroyed. While loading, a spinner shows. On success the cached menu is cleared, a new
     * order starts if the basket is empty or clearBasket is true, and the menu opens.
     */
    internal fun setRestaurant(id: Int, deliveryType: DeliveryType, clearBasket: Boolean) {
        viewModel.setRestaurant(id, deliveryType).bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY).subscribe {
            if (it.isLoading) {
                loadingLayout.showLoading()
            } else {
                loadingLayout.hideLoading()
                if (it.isError) {
                    // An invalid restaurant id gets its own message; any other error shows the
                    // message from the result.
                    if (it.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                        showNetworkError(getString(R.string.error_restaurant_invalid_id))
                    } else {
                        showNetworkError(it.message)
                    }
                } else {
                    viewModel.clearCachedMenu()
                    if (viewModel.isBasketEmpty() || clearBasket) {
                        viewModel.startNewOrder()
                    }
                    navigation?.showMenuScreen(false, null, isDineIn, onlyTakeaway)
                }
            }
        }
    }
}
