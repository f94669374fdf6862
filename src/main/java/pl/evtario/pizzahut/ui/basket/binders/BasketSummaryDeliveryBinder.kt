/*
 * Fills the basket's delivery summary row (list_item_basket_delivery) from a
 * BasketScreenItemDelivery, choosing the labels, icon, address, time text and controls by
 * deliveryType and, for takeaway, by isExpress. The five constructor callbacks are captured by the
 * onBind lambda given to GenericViewBinder, and user actions reach them from that lambda: the
 * three change links, apartment-number edits and the pickup checkboxes. Rows are recycled, so each
 * branch sets the visibility and text of the views it relies on rather than trusting the layout
 * defaults. The apartment EditText keeps its current TextWatcher in its tag so the next bind can
 * detach it. A delivery type matched by no branch gets no branch updates; only the click listeners
 * at the end are set for it.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemDelivery
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.setTextColorId
import pl.evtario.pizzahut.util.setTextString

/**
 * All behaviour sits in the onBind lambda. The callbacks are plain constructor parameters, not
 * properties, so they exist only as values captured by that lambda.
 */
class BasketSummaryDeliveryBinder(
    onChangeDeliveryTypeClicked: () -> Unit,
    onChangeDeliveryTimeClicked: () -> Unit,
    onChangeDeliveryAddressClicked: () -> Unit,
    onChangeTakeawayMethod: (takeItOn: TAKEOUT_OPTION) -> Unit,
    onApartmentNoEdited: (apartmentNo: String) -> Unit,
    ) : GenericViewBinder<BasketScreenItemDelivery>(
    layoutId = R.layout.list_item_basket_delivery,
    dataClass = BasketScreenItemDelivery::class,
    onBind = { holder, data ->
        val view = holder.itemView

        when (data.deliveryType) {
            // Home delivery is the only branch that shows all three change links and the
            // apartment-number input, and the only one that takes its address from deliveryAddress
            // instead of restaurantAddress.
            DeliveryType.DELIVERY -> {
                view.findViewById<TextView>(R.id.basketDeliveryTypeChange).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.basketChangeDeliveryAddressChange).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.basketDeliveryTimeChange).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.basketHouseNoLabel).visibility = View.VISIBLE
                view.findViewById<EditText>(R.id.basketHouseNo).visibility = View.VISIBLE

                // On a day with no opening hours the time field shows the closed warning in red
                // and its label is hidden. The time-change link stays visible with the takeaway
                // text and still calls onChangeDeliveryTimeClicked.
                if (data.closedAllDay) {
                    view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.restaurantClosedWarning)
                    view.findViewById<TextView>(R.id.basketDeliveryTime).setTextColorId(R.color.red)
                    view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.basketDeliveryTimeChange).text = getString(R.string.takeaway)
                } else {
                    // deliveryTime is shown as given, with no formatting here.
                    view.findViewById<TextView>(R.id.basketDeliveryTime).text = data.deliveryTime
                    view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).text = getString(R.string.delivery_time_label_delivery)
                }

                view.findViewById<TextView>(R.id.basketDeliveryType).text = getString(R.string.delivery_type_delivery)
                view.findViewById<TextView>(R.id.basketDeliveryAddress).text = data.deliveryAddress.formatDeliveryAddress()
                view.findViewById<TextView>(R.id.basketDeliveryAddressLabel).text = getString(R.string.delivery_adress_label_delivery)
                view.findViewById<ImageView>(R.id.basketDeliveryIcon).setImageResource(R.drawable.ico_koszyk_dowoz)
                view.findViewById<TextView>(R.id.basketDeliveryMinPrice).visibility = View.VISIBLE
                // The minimum order value and Const.CURRENCY are passed as format arguments, so
                // the string resource decides their order and layout.
                view.findViewById<TextView>(R.id.basketDeliveryMinPrice).text = getString(
                    R.string.min_price_with_currency,
                    data.minOrderValue,
                    Const.CURRENCY
                )
                // The parking pickup choice belongs only to non-express takeaway, so it is hidden
                // here in case the recycled row showed it.
                view.findViewById<ConstraintLayout>(R.id.onParkingContainer).visibility = View.GONE

                // The watcher of the previous bind, kept in the tag, is detached before the text is set.
                (view.findViewById<EditText>(R.id.basketHouseNo).tag as? TextWatcher)?.let {
                    view.findViewById<EditText>(R.id.basketHouseNo).removeTextChangedListener(it)
                }
                // A null apartNumber shows as an empty field.
                view.findViewById<EditText>(R.id.basketHouseNo).setTextString(data.deliveryAddress.apartNumber ?: "")

                // Each bind's TextWatcher replaces the previous one, so a recycled row calls
                // onApartmentNoEdited once per edit. Setting the text above first keeps that
                // prefill out of this bind's own listener.
                view.findViewById<EditText>(R.id.basketHouseNo).addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Runs after every change, deletions included, with the whole current
                            // text. Typing "12" calls onApartmentNoEdited with "1" and then "12",
                            // and clearing the field sends "". A null Editable is also sent as "".
                            onApartmentNoEdited.invoke(s?.toString() ?: "")
                        }

                        // Only afterTextChanged forwards data. The other two overrides exist
                        // because TextWatcher declares them.
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }
                    }.also { view.findViewById<EditText>(R.id.basketHouseNo).tag = it }
                )

            }

            // Dining in hides the type and address change links and the apartment fields. The
            // address shown is the restaurant's.
            DeliveryType.DINE_IN -> {
                view.findViewById<TextView>(R.id.basketChangeDeliveryAddressChange).visibility = View.GONE
                view.findViewById<TextView>(R.id.basketDeliveryTypeChange).visibility = View.GONE
                view.findViewById<TextView>(R.id.basketHouseNoLabel).visibility = View.GONE
                view.findViewById<EditText>(R.id.basketHouseNo).visibility = View.GONE


                // Same closed-day handling as delivery, but the time-change link text set here is
                // hidden again further down in this branch.
                if (data.closedAllDay) {
                    view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.restaurantClosedWarning)
                    view.findViewById<TextView>(R.id.basketDeliveryTime).setTextColorId(R.color.red)
                    view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                    view.findViewById<TextView>(R.id.basketDeliveryTimeChange).text = getString(R.string.delivery_type_dinein)
                } else {
                    // Dining in shows a fixed title in place of a delivery time.
                    view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.dinein_order_summary_time_title)
                    view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.basketDeliveryType).text =
                    getString(R.string.delivery_basket_title_dinein)

                view.findViewById<TextView>(R.id.basketDeliveryAddress).text = data.restaurantAddress.formatFullAddress()

                view.findViewById<TextView>(R.id.basketDeliveryAddressLabel).text = getString(R.string.dinein_adress_label)

                view.findViewById<ImageView>(R.id.basketDeliveryIcon).setImageResource(R.drawable.ico_koszyk_dinein)

                view.findViewById<TextView>(R.id.basketDeliveryMinPrice).visibility = View.GONE
                // Hidden whether or not the restaurant is closed, so dine-in gives no way to
                // change the time from this row.
                view.findViewById<TextView>(R.id.basketDeliveryTimeChange).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.onParkingContainer).visibility = View.GONE
            }

            // Both takeaway enum values share one layout. isExpress then picks a reduced,
            // dine-in-like form or the full form with pickup options.
            DeliveryType.TAKEAWAY, DeliveryType.TAKEOUT -> {

                view.findViewById<TextView>(R.id.basketHouseNoLabel).visibility = View.GONE
                view.findViewById<EditText>(R.id.basketHouseNo).visibility = View.GONE

                // Express takeaway hides both change links, the time-change link, the minimum
                // price and the parking choice. It shows the restaurant address with the express
                // strings.
                if(data.isExpress){
                    view.findViewById<TextView>(R.id.basketChangeDeliveryAddressChange).visibility = View.GONE
                    view.findViewById<TextView>(R.id.basketDeliveryTypeChange).visibility = View.GONE

                    if (data.closedAllDay) {
                        view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.restaurantClosedWarning)
                        view.findViewById<TextView>(R.id.basketDeliveryTime).setTextColorId(R.color.red)
                        view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                        view.findViewById<TextView>(R.id.basketDeliveryTimeChange).text = getString(R.string.delivery_type_express)
                    } else {
                        view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.dinein_order_summary_time_title_express)
                        view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                    }

                    view.findViewById<TextView>(R.id.basketDeliveryType).text =
                        getString(R.string.delivery_basket_title_dinein_express)

                    view.findViewById<TextView>(R.id.basketDeliveryAddress).text = data.restaurantAddress.formatFullAddress()

                    view.findViewById<TextView>(R.id.basketDeliveryAddressLabel).text = getString(R.string.dinein_adress_label_express)

                    view.findViewById<ImageView>(R.id.basketDeliveryIcon).setImageResource(R.drawable.ico_koszyk_dinein)

                    view.findViewById<TextView>(R.id.basketDeliveryMinPrice).visibility = View.GONE
                    view.findViewById<TextView>(R.id.basketDeliveryTimeChange).visibility = View.GONE
                    view.findViewById<ConstraintLayout>(R.id.onParkingContainer).visibility = View.GONE

                }else{
                    // Non-express takeaway lets the user switch delivery type. The address link's
                    // visibility is left as this branch finds it.
                    view.findViewById<TextView>(R.id.basketDeliveryTypeChange).visibility = View.VISIBLE

                    if (data.closedAllDay) {
                        view.findViewById<TextView>(R.id.basketDeliveryTime).text = getString(R.string.restaurantClosedWarning)
                        view.findViewById<TextView>(R.id.basketDeliveryTime).setTextColorId(R.color.red)
                        view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).visibility = View.GONE
                        view.findViewById<TextView>(R.id.basketDeliveryTimeChange).text = getString(R.string.takeaway)
                    } else {
                        // The label text is set, but its visibility is left as the row already has
                        // it.
                        view.findViewById<TextView>(R.id.basketDeliveryTime).text = data.deliveryTime
                        view.findViewById<TextView>(R.id.basketDeliveryTimeLabel).text =
                            getString(R.string.delivery_time_label_takeaway)
                    }

                    // The pickup-place choice needs both parking support and a known restaurant
                    // address. If either is missing, the container and the min-price view are both
                    // hidden.
                    if (data.onParkingAvailable && data.restaurantAddress != null) {
                        view.findViewById<ConstraintLayout>(R.id.onParkingContainer).visibility = View.VISIBLE

                        // IN_RESTAURANT checks the in-restaurant box. Any other value checks the
                        // parking box and shows the parking description.
                        if (data.takeAwayPickUpType == TAKEOUT_OPTION.IN_RESTAURANT) {
                            view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).isChecked = true
                            view.findViewById<CheckBox>(R.id.onParkingCheckbox).isChecked = false
                            view.findViewById<TextView>(R.id.onParkingDescription).visibility = View.GONE
                        } else {
                            view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).isChecked = false
                            view.findViewById<CheckBox>(R.id.onParkingCheckbox).isChecked = true
                            view.findViewById<TextView>(R.id.onParkingDescription).visibility = View.VISIBLE
                        }

                        // The two pickup options behave like a radio pair: exactly one stays checked
                        view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                // Unchecking the other box fires its listener with false, which
                                // tries to re-check this one. This box is already checked, so no
                                // further event follows. The callback then reports IN_RESTAURANT.
                                view.findViewById<CheckBox>(R.id.onParkingCheckbox).isChecked = false
                                onChangeTakeawayMethod.invoke(TAKEOUT_OPTION.IN_RESTAURANT)
                            } else {
                                // Unchecking a box checks the other one, so tapping the checked
                                // option switches to the other option instead of leaving none
                                // selected. For example, tapping a checked in-restaurant box
                                // checks parking, whose listener reports ON_PARKING.
                                view.findViewById<CheckBox>(R.id.onParkingCheckbox).isChecked = true
                            }
                        }

                        view.findViewById<CheckBox>(R.id.onParkingCheckbox).setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).isChecked = false
                                // Mirrors the in-restaurant listener. If in-restaurant was
                                // checked, choosing parking unchecks it and reports ON_PARKING
                                // once.
                                onChangeTakeawayMethod.invoke(TAKEOUT_OPTION.ON_PARKING)
                            } else {
                                view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).isChecked = true
                            }
                        }

                        // The min-price view is reused to show a pickup-type caption instead of a
                        // price. Its visibility is not set in this branch.
                        view.findViewById<TextView>(R.id.basketDeliveryMinPrice).text = getString(R.string.takeout_type)

                        // Drive-through-only restaurants hide the in-restaurant checkbox, its
                        // image and its title, leaving the parking option as the visible choice.
                        // The checked states set above still apply.
                        if (data.onlyDriveThrue){
                            view.findViewById<CheckBox>(R.id.inRestaurantCheckbox).visibility = View.GONE
                            view.findViewById<ImageView>(R.id.inRestaurantImg).visibility = View.GONE
                            view.findViewById<TextView>(R.id.inRestaurantTitle).visibility = View.GONE
                        }
                    } else {
                        view.findViewById<ConstraintLayout>(R.id.onParkingContainer).visibility = View.GONE
                        view.findViewById<TextView>(R.id.basketDeliveryMinPrice).visibility = View.GONE
                    }

                    // Non-express takeaway always shows the takeout title, the restaurant address,
                    // the takeaway label and the takeaway icon, whether or not parking is offered.
                    view.findViewById<TextView>(R.id.basketDeliveryType).text = getString(R.string.takeout)

                    view.findViewById<TextView>(R.id.basketDeliveryAddress).text = data.restaurantAddress.formatFullAddress()
                    view.findViewById<TextView>(R.id.basketDeliveryAddressLabel).text = getString(R.string.delivery_adress_label_takeaway)
                    view.findViewById<ImageView>(R.id.basketDeliveryIcon).setImageResource(R.drawable.ico_koszyk_wynos)
                }
            }

            else -> {}
        }

        view.findViewById<TextView>(R.id.basketDeliveryTypeChange).setOnClickListener {
            // All three click listeners are set on every bind, for every delivery type, even when
            // the link is hidden. Each one only invokes its callback with no data, so the caller
            // must read the current state elsewhere.
            onChangeDeliveryTypeClicked.invoke()
        }

        view.findViewById<TextView>(R.id.basketDeliveryTimeChange).setOnClickListener {
            onChangeDeliveryTimeClicked.invoke()
        }

        view.findViewById<TextView>(R.id.basketChangeDeliveryAddressChange).setOnClickListener {
            onChangeDeliveryAddressClicked.invoke()
        }
    }
)
