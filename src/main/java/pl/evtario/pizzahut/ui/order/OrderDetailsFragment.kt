/*
 * Shows the details of a past order as a list and lets the user place the same order again. When
 * the view is created, it wires up the toolbar, the list and the reorder button, then loads the
 * details only if the adapter is still empty. loadOrderDetails turns the view model's stream of
 * loading, error and data states into spinner, retry dialog or list updates, and takes the
 * delivery type out of the data to decide whether reordering is allowed. reorder may first ask to
 * clear the basket, then builds a basket from the order and moves to the menu and basket summary
 * screens. The adapter and loadedDeliveryType are fragment fields, so they outlast a recreated
 * view.
 */
package pl.evtario.pizzahut.ui.order

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.hftopfo.genericadapter.GenericViewBinder
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_order_details.view.*
import kotlinx.android.synthetic.main.list_item_order_header.view.*
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError

class OrderDetailsFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_order_details

    override val viewLayoutId = R.layout.fragment_order_details

    companion object {
        const val TAG = "OrderDetailsFragment"
        const val ORDER_UUID = "ORDER_UUID"
        const val ORDER_NUMBER = "ORDER_NUMBER"
    }

    internal val viewModel by inject<OrderDetailsViewModel>()

    /**
     * Read lazily from the arguments, which must hold a String under ORDER_UUID and an Int under
     * ORDER_NUMBER; missing arguments or a wrong type throw on first access.
     */
    private val uuid by lazy { arguments!![ORDER_UUID] as String }

    private val orderNumber by lazy { arguments!![ORDER_NUMBER] as Int }

    /**
     * Kept so a recreated view can restore the reorder button state without loading again; it
     * stays null until a delivery-type entry has been seen.
     */
    private var loadedDeliveryType: DeliveryType? = null

    /**
     * Maps each item class to a layout. The divider has no bind lambda because its layout shows no
     * data.
     */
    internal val adapter = GenericTypedAdapter<Any>(
        GenericViewBinder(R.layout.list_item_divider, OrderDetailDivider::class),
        GenericViewBinder(R.layout.list_item_order_header, OrderDetailHeader::class) { p, item ->
            p.itemView.line1.text = item.line1
            p.itemView.line2.text = item.line2
        },
        GenericViewBinder(R.layout.list_item_order_detail, OrderDetailItem::class) { p, item ->
            p.itemView.line1.text = item.line1
            p.itemView.line2.text = item.line2
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = adapter

        requireView().orderAgain.setOnClickListener {
            // The confirmation dialog appears only when the view model reports that the basket
            // must be cleared, and reorder runs only on a positive answer. The dialog subscription
            // ends at ON_STOP.
            if (viewModel.shouldShowClearBasketDialog()) {
                ObservableDialogs.dialogYesNo(it.context, getString(R.string.pizzahut), getString(R.string.basket_clear_message), getString(R.string.ok), getString(R.string.cancel))
                    .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                    .subscribe {
                        if (it) {
                            reorder()
                        }
                    }
            } else {
                reorder()
            }
        }

        // Loads only when the adapter has no items. Otherwise the button is restored from the
        // stored type: null or DINE_IN keeps it disabled.
        if (adapter.data.isEmpty()) {
            loadOrderDetails()
        } else {
            requireView().orderAgain.isEnabled = loadedDeliveryType != null && loadedDeliveryType != DeliveryType.DINE_IN
        }
    }

    internal fun loadOrderDetails() {
        // Stays disabled until data arrives. It is enabled only when a non-dine-in delivery-type
        // entry is found.
        requireView().orderAgain.isEnabled = false
        // Bound to the view lifecycle's ON_DESTROY, so the callbacks that use requireView run only
        // while the view exists.
        viewModel.getOrder(uuid, orderNumber)
            .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe {
                when {
                    it.isLoading -> requireView().loadingLayout.showLoading()
                    it.isError -> {
                        requireView().loadingLayout.hideLoading()
                        ObservableDialogs.dialogYesNoError(
                            context = requireView().loadingLayout.context,
                            message = it.message,
                            yesText = getString(R.string.retry),
                            noText = getString(R.string.cancel)
                        )
                            .subscribe {
                                if (it) {
                                    // Retry starts a new load and a new subscription, and goes
                                    // through the same states again.
                                    loadOrderDetails()
                                } else {
                                    navigation?.goBack()
                                }
                            }
                    }

                    else -> {
                        // Takes the first delivery-type entry, if any. For example, [Header,
                        // DeliveryType(DELIVERY), Item] gives DELIVERY and enables the button.
                        val deliveryType = it.data?.filterIsInstance(OrderDetailDeliveryType::class.java)?.firstOrNull()?.deliveryType
                        loadedDeliveryType = deliveryType
                        if (deliveryType != null) {
                            // Dine-in orders cannot be ordered again
                            if (deliveryType == DeliveryType.DINE_IN) {
                                requireView().orderAgain.isEnabled = false
                            } else {
                                requireView().orderAgain.isEnabled = true
                            }
                        }
                        // A state that is neither loading nor error must carry data, because a
                        // null list throws here.
                        val data = it.data!!
                        requireView().loadingLayout.hideLoading()
                        // Delivery-type entries only drive the button, and the adapter has no
                        // binder for them. In the example, the list shows [Header, Item].
                        adapter.setData(data.filterNot { it is OrderDetailDeliveryType })
                    }
                }
            }
    }

    internal fun reorder() {
        viewModel.createBasketFromOrder()
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribe {
                when {
                    it.isLoading -> requireView().loadingLayout.showLoading()
                    it.isError -> {
                        requireView().loadingLayout.hideLoading()
                        // An invalid restaurant offers to go to the main screen, a
                        // missing-products error shows the error's own string, and any other error
                        // shows the state message.
                        if (it.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                            ObservableDialogs.dialogYesNoError(
                                context = requireActivity(),
                                message = getString(R.string.error_restaurant_invalid_id),
                                yesText = getString(R.string.order_button),
                                noText = getString(R.string.cancel)
                            )
                                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                                .subscribe {
                                    if (it) {
                                        navigation?.showMainScreen()
                                    }
                                }
                        } else if (it.requireError.errorType == ErrorType.NO_PRODUCTS_FOR_REORDER) {
                            showNetworkError(it.requireError.string)
                        } else {
                            showNetworkError(it.message)
                        }
                    }
                    else -> {
                        requireView().loadingLayout.hideLoading()
                        // Returns to the main screen and clears the cached menu before opening the
                        // menu. The basket summary then opens on top of the menu.
                        navigation?.popBackStack("MainFragment")
                        viewModel.clearCachedMenu()
                        navigation?.showMenuScreen()
                        navigation?.showBasketSummaryScreen()
                    }
                }
            }
    }
}
