/*
 * Loads the restaurant's delivery and takeaway records in one call and fills the screen from them.
 * The takeaway button keeps the basket for the current restaurant, may ask before clearing it for
 * another one, and otherwise switches restaurants through the view model before the menu opens.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.model.LatLng
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.SimpleDateFormat
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.lazyArg
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout

/**
 * Details of one restaurant, opened over the restaurants map or list: address, phone, opening
 * hours and preparation times for delivery and takeaway, with a takeaway order from here.
 */
class RestaurantDetailsFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_restaurant_details
    override val viewLayoutId = R.layout.fragment_restaurant_details

    private val viewModel: RestaurantDetailsViewModel by viewModel()

    /**
     * Read from the arguments on first use; whoever opens the fragment must put both
     * ARG_RESTAURANT_ID and ARG_LNG_LAT there.
     */
    private val restaurantId by lazyArg<Int>(ARG_RESTAURANT_ID)
    private val latLng by lazyArg<LatLng>(ARG_LNG_LAT)

    /**
     * 24-hour format in the device's default locale and time zone, so 9 am shows as 09:00.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            navigation?.popBackStack(TAG, true)
        }
        requireView().findViewById<TextView>(R.id.restaurantAddress).setOnClickListener {
            // The coordinates both centre the map and, as the q query, place a marker; for 52.1,
            // 21.0 the URI is geo:52.1,21.0?q=52.1,21.0.
            startActivityOrToast(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${latLng.latitude},${latLng.longitude}?q=${latLng.latitude},${latLng.longitude}")))
        }
        requireView().findViewById<Button>(R.id.orderTakeaway).setOnClickListener { orderTakeaway() }
        loadRestaurant()
    }

    private fun loadRestaurant() {
        val loadingLayout = requireView().findViewById<LoadingLayout>(R.id.loadingLayout)
        // Bound to the view lifecycle, so an emission after ON_DESTROY no longer reaches
        // requireView.
        viewModel.getRestaurantDetailForDeliveryAndTakeaway(restaurantId)
            .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe { lce ->
                when {
                    // isLoading is checked first, so a loading emission that already carries data
                    // still shows the spinner.
                    lce.isLoading -> loadingLayout.showLoading()
                    lce.data != null -> {
                        loadingLayout.hideLoading()
                        setRestaurant(lce.data!!)
                    }
                    else -> {
                        loadingLayout.hideLoading()
                        showNetworkError(lce.message)
                    }
                }
            }
    }

    private fun setRestaurant(data: RestaurantCombine) {
        // Name, address, phone, hours and takeaway come from the takeaway record; only the
        // delivery time uses the delivery record.
        val restaurant = data.restaurantForTakAway
        requireView().findViewById<TextView>(R.id.restaurantName).text = restaurant.name
        requireView().findViewById<TextView>(R.id.restaurantAddress).text = restaurant.formatAddress()
        requireView().findViewById<TextView>(R.id.restaurantPhone).apply {
            text = restaurant.phoneNo
            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            setOnClickListener { startActivityOrToast(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${restaurant.phoneNo}"))) }
        }
        // One line per opening interval, e.g. 09:00 - 21:00; no intervals leave the field empty.
        requireView().findViewById<TextView>(R.id.openHours).text = restaurant.openHours
            .joinToString("\n") { "${timeFormat.format(it.openFrom)} - ${timeFormat.format(it.openTo)}" }
        // A service the restaurant does not offer leaves its time empty.
        requireView().findViewById<TextView>(R.id.deliveryTime).text =
            if (data.restaurantForDelivery.delivery) getString(R.string.restaurant_prepare_time, data.restaurantForDelivery.prepareMealTime) else ""
        requireView().findViewById<TextView>(R.id.takeawayTime).text =
            if (restaurant.takeaway) getString(R.string.restaurant_prepare_time, restaurant.prepareMealTime) else ""
        // After loading, the button is shown only for takeaway restaurants, and it is
        // orderTakeaway's only caller.
        requireView().findViewById<Button>(R.id.orderTakeaway).visibility = if (restaurant.takeaway) View.VISIBLE else View.GONE
    }

    /**
     * Same flow as choosing a takeaway restaurant from the list: the same restaurant keeps its
     * basket, another one asks before the basket is cleared.
     */
    private fun orderTakeaway() {
        // Same restaurant and mode: the basket is kept and a new order starts only when it is
        // empty.
        if (viewModel.isSameRestaurant(restaurantId, DeliveryType.TAKEAWAY)) {
            viewModel.clearCachedMenu()
            if (viewModel.isBasketEmpty()) {
                viewModel.startNewOrder()
            }
            navigation?.showMenuScreen()
        } else if (viewModel.shouldShowBasketClearDialog(restaurantId, DeliveryType.TAKEAWAY)) {
            // Bound to the fragment until ON_STOP, so an answer given after the fragment stops is
            // dropped.
            ObservableDialogs.dialogYesNo(requireContext(),
                    getString(R.string.pizzahut),
                    getString(R.string.basket_clear_message),
                    getString(R.string.ok),
                    getString(R.string.cancel))
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe {
                    if (it) {
                        // A yes switches the restaurant and forces a new order; a no leaves
                        // everything unchanged.
                        setRestaurant(DeliveryType.TAKEAWAY, true)
                    }
                }
        } else {
            // No dialog needed: the basket survives unless it is already empty.
            setRestaurant(DeliveryType.TAKEAWAY, false)
        }
    }

    /**
     * Overload of the screen setter above: switches the view model's restaurant, then on success
     * stores the address and opens the menu.
     */
    private fun setRestaurant(deliveryType: DeliveryType, clearBasket: Boolean) {
        val loadingLayout = requireView().findViewById<LoadingLayout>(R.id.loadingLayout)
        viewModel.setRestaurant(restaurantId, deliveryType)
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribe {
                when {
                    it.isLoading -> loadingLayout.showLoading()
                    it.data == null -> {
                        loadingLayout.hideLoading()
                        // Here data is null and not loading, so an error is expected; an invalid
                        // restaurant id gets its own message.
                        if (it.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                            showNetworkError(getString(R.string.error_restaurant_invalid_id))
                        } else {
                            showNetworkError(it.message)
                        }
                    }
                    else -> {
                        loadingLayout.hideLoading()
                        // The repository's temporary address becomes current and is saved as the
                        // last one for this delivery type, before the menu opens.
                        viewModel.setCurrentAdress(viewModel.addressRepository.temporaryAddress)
                        viewModel.saveLastAddress(viewModel.addressRepository.temporaryAddress, deliveryType)
                        viewModel.clearCachedMenu()
                        // For example, a basket that already holds items is kept, while a yes in
                        // the dialog sets clearBasket and forces startNewOrder.
                        if (viewModel.isBasketEmpty() || clearBasket) {
                            viewModel.startNewOrder()
                        }
                        navigation?.showMenuScreen()
                    }
                }
            }
    }

    private fun startActivityOrToast(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // No app on the device can take the intent.
            Toast.makeText(requireContext(), R.string.error_unknown, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val TAG = "RestaurantDetailsFragment"
        const val ARG_RESTAURANT_ID = "ARG_RESTAURANT_ID"
        const val ARG_LNG_LAT = "ARG_LNG_LAT"
    }
}
