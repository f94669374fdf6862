/*
 * Shows the user's orders in a list split into active and history sections. The data comes from
 * OrderListViewModel.orders as a stream of loading, error and data states. loadOrders subscribes
 * for the view's lifecycle and shows the loading layout while data loads. On error it offers a
 * retry-or-back dialog, and on success it puts the list into the adapter. The adapter is a field
 * of the fragment, so it outlives the view, and onViewCreated loads only when the adapter is
 * empty. Tapping a row hands the order's uuid to navigation.
 */
package pl.evtario.pizzahut.ui.order

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hftopfo.genericadapter.GenericViewBinder
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_order_list.*
import kotlinx.android.synthetic.main.list_item_order_active.view.*
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs

class OrderListFragment : BaseMainFragment() {

    companion object {
        const val TAG = "OrderListFragment"
    }

    override val screenNameResId = R.string.screen_order_list
    override val viewLayoutId = R.layout.fragment_order_list

    private val viewModel by inject<OrderListViewModel>()

    /**
     * Zero-padded day.month.year pattern, used only for orders not placed today.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    /**
     * The view model's list mixes header objects and order items, so the class of each item picks
     * its binder and row layout.
     */
    private val adapter = GenericTypedAdapter<Any>(
        GenericViewBinder(R.layout.list_item_order_active_header, ActiveOrderHeaderItem::class),
        GenericViewBinder(R.layout.list_item_order_history_header, HistoryOrderHeaderItem::class),
        GenericViewBinder(R.layout.list_item_order_active, ActiveOrderItem::class, { holder, data ->
            with(holder.itemView) {
                // An order from today shows the localized "today" string instead of a date, and a
                // null addedAtDate leaves the field blank.
                date.text = data.order.addedAtDate
                    ?.let { if (DateUtils.isToday(it.time)) getString(R.string.today) else dateFormat.format(it) }
                        ?: ""
                title.text = getString(R.string.order_with_number, data.orderNumber)
            }
            holder.itemView.setOnClickListener { activeOrderClicked(data.order.uuid) }
        }),
        GenericViewBinder(R.layout.list_item_order_history, HistoryOrderItem::class, { holder, data ->
            with(holder.itemView) {
                date.text = data.order.addedAtDate
                    ?.let { if (DateUtils.isToday(it.time)) getString(R.string.today) else dateFormat.format(it) }
                        ?: ""
                title.text = getString(R.string.order_with_number, data.orderNumber)
            }
            holder.itemView.setOnClickListener { historyOrderClicked(data.order.uuid, data.orderNumber) }
        })
    )

    fun activeOrderClicked(uuid: String) {
        // Sets the repository's orderFromHistory flag to true before opening the status screen;
        // historyOrderClicked does not touch this flag.
        viewModel.orderRepository.orderFromHistory = true
        navigation?.showOrderStatus(uuid)
    }

    fun historyOrderClicked(uuid: String, orderNumber: Int) {
        navigation?.showOrderDetails(uuid, orderNumber)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        ordersListRecycler.layoutManager = LinearLayoutManager(context)
        ordersListRecycler.adapter = adapter

        // If the fragment survives while its view is recreated, the adapter keeps its rows, and
        // this check skips fetching them again.
        if (adapter.data.isEmpty()) {
            loadOrders()
        }
    }

    private fun loadOrders() {
        // bindToLifecycle ends the subscription when the view's lifecycle ends, so callbacks do
        // not reach a destroyed layout.
        viewModel.orders
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe({ lce ->
                when {
                    lce.isLoading -> loadingLayout.showLoading()
                    lce.isError -> {
                        loadingLayout.hideLoading()

                        ObservableDialogs.dialogYesNoError(
                            loadingLayout.context,
                            message = lce.message,
                            yesText = getString(R.string.retry),
                            noText = getString(R.string.cancel)
                        ).subscribe { yesClicked ->
                            if (yesClicked) {
                                // Retry subscribes again through loadOrders, starting a new
                                // request.
                                loadOrders()
                            } else {
                                navigation?.goBack()
                            }
                        }
                    }
                    else -> {
                        loadingLayout.hideLoading()

                        // A state that is neither loading nor error is taken to carry data.
                        val items = lce.data!!
                        adapter.data = items

                        // The empty message appears only when the list has no items at all,
                        // because the view model adds a header only when its section has orders.
                        if (items.isEmpty()) {
                            noOrdersInfo.visibility = View.VISIBLE
                        } else {
                            noOrdersInfo.visibility = View.GONE
                        }
                    }
                }
            })
    }
}
