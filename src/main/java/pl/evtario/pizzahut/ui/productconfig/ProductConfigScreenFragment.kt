/*
 * Shows a screen for configuring a product option. In onCreate it reads the option id, the option
 * name and an optional parent id from the fragment arguments and passes them to the view model. In
 * onViewCreated it sets up the toolbar, the submit button and the list, then subscribes to the
 * view model's draft and row streams. Row clicks reach the view model through actionListener,
 * which shows each returned loading, error or data state in loadingLayout and runs only one action
 * at a time. Each new row list is diffed against the adapter's current data with
 * ProductConfigDiffCallback.
 */
package pl.evtario.pizzahut.ui.productconfig

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import kotlinx.android.synthetic.main.fragment_product_details.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenAbstract
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenHeaderBinder
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenItem
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenItemBinder
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getDimen
import pl.evtario.pizzahut.util.showNetworkError

class ProductConfigScreenFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_product_config

    override val viewLayoutId = R.layout.fragment_product_details

    companion object {
        const val TAG = "ProductConfigScreenFragment"
        const val ARG_PRODUCT_OPTION_ID = "ARG_PRODUCT_OPTION_ID"
        const val ARG_PRODUCT_PARENT_OPTION_ID = "ARG_PRODUCT_PARENT_OPTION_ID"
        const val ARG_PRODUCT_OPTION_NAME = "ARG_PRODUCT_OPTION_NAME"
    }

    private val viewModel: ProductConfigScreenViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must hold an Int under ARG_PRODUCT_OPTION_ID and a String under
        // ARG_PRODUCT_OPTION_NAME, or the casts throw. The parent id may be absent and is then
        // null.
        val productOptionId by lazy { arguments?.get(ARG_PRODUCT_OPTION_ID) as Int }
        val parentOptionId by lazy { arguments?.get(ARG_PRODUCT_PARENT_OPTION_ID) as Int? }
        val optionName by lazy { arguments?.get(ARG_PRODUCT_OPTION_NAME) as String }

        // Runs before onViewCreated, so pageTitle and the streams read in setupViews and
        // bindViewModel already belong to this option.
        viewModel.init(
                productOptionId,
                optionName,
                parentOptionId
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        bindViewModel()
    }

    private fun setupViews() {

        coordinator.setBackgroundResource(R.drawable.bg_start)

        // The toolbar's navigation icon is hidden, and the cancel button takes over going back.
        toolbar.navigationIcon = null
        toolbarCancel.visibility = View.VISIBLE
        toolbarCancel.setOnClickListener {
            navigation?.goBack()
        }

        productNameToolbar.text = viewModel.pageTitle
        productNameToolbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.toolbar_product_config_size))

        productScreenSubmit.text = getString(R.string.product_selection_submit)
        // The screen is popped right after submitting, without waiting for any result from the
        // view model.
        productScreenSubmit.setOnClickListener {
            viewModel.submitProductConfig()
            navigation?.popBackStack()
        }

        // One dimension resource, truncated to whole pixels, pads all four sides of the list.
        val recyclerPadding = getDimen(R.dimen.product_config_recycler_padding).toInt()

        productDetailsRecycler.setPadding(recyclerPadding, recyclerPadding, recyclerPadding, recyclerPadding)

        productDetailsRecycler.layoutManager = LinearLayoutManager(context)
        productDetailsRecycler.adapter = adapter
    }

    /**
     * Starts out disposed so the first click is accepted. Afterwards it holds the subscription of
     * the running action and reads as disposed again once that stream ends or its lifecycle
     * binding cuts it off.
     */
    private var action : Disposable = Disposables.disposed()

    // Item actions are ignored while a previous action is still running
    private val actionListener = object : ProductConfigActionEvent {

        override fun onItemClicked(optionProductItem: ProductConfigScreenItem) {

            // A click that arrives while an earlier action is still subscribed is dropped.
            if (action.isDisposed) {
                action = viewModel.onItemClicked(optionProductItem)
                        .bindToLifecycle(loadingLayout)
                        .subscribe {
                            when {
                                it.isLoading -> loadingLayout.showLoading()
                                it.isError -> {
                                    loadingLayout.hideLoading()
                                    showNetworkError(it.message)
                                }
                                else -> {
                                    // An optional message in the result data is shown in an OK
                                    // dialog tied to the fragment's lifecycle. The loading overlay
                                    // is hidden either way.
                                    it.data?.message?.let {
                                        ObservableDialogs.dialogOk(loadingLayout.context, message = it)
                                                .bindToLifecycle(this@ProductConfigScreenFragment)
                                                .subscribe()
                                    }
                                    loadingLayout.hideLoading()
                                }
                            }
                        }
            }
        }

        override fun onItemDoubleSizeClicked(data: ProductConfigScreenItem) {

            // Uses the same single-action gate as onItemClicked, but a successful result only
            // hides the loading overlay.
            if (action.isDisposed) {
                action = viewModel.onItemDoubleSizeClicked(data)
                        .bindToLifecycle(loadingLayout)
                        .subscribe {
                            when {
                                it.isLoading -> loadingLayout.showLoading()
                                it.isError -> {
                                    loadingLayout.hideLoading()
                                    showNetworkError(it.message)
                                }
                                else -> loadingLayout.hideLoading()
                            }
                        }
            }
        }
    }

    /**
     * The item binder receives actionListener, so actionListener must be declared above this
     * property to be initialized when the adapter is built.
     */
    private val adapter = GenericTypedAdapter<ProductConfigScreenAbstract>(
            ProductConfigScreenItemBinder(actionListener),
            ProductConfigScreenHeaderBinder()
    )

    private fun bindViewModel() {

        // Updates the total price on the main thread for each new product draft, for as long as
        // the price view is alive.
        viewModel.productDraftObservable
                .bindToLifecycle(productTotalPrice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    productTotalPrice.text = it.price.formatPriceWithCurrency()
                }

        viewModel.screenItems
                .bindToLifecycle(productDetailsRecycler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The old list is taken from a copy of adapter.data before
                    // setDataWithAnimations replaces it, so the diff compares the shown rows with
                    // the new ones.
                    adapter.setDataWithAnimations(it, false, ProductConfigDiffCallback(oldList = adapter.data.copy(), newList = it))
                }
    }
}
