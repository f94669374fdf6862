package pl.evtario.pizzahut.ui.productconfig

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import kotlinx.android.synthetic.main.fragment_product_details.*
import kotlinx.android.synthetic.main.fragment_product_details.view.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.productconfig.items.SetConfigScreenItem
import pl.evtario.pizzahut.ui.productconfig.items.SetConfigScreenItemBinder
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getDimen
import pl.evtario.pizzahut.util.observeNonNull
import pl.evtario.pizzahut.util.showNetworkError

/**
 * Lists selectable items from SetsConfigViewModel in a recycler, sends taps and the submit button
 * back to the view model, and reacts to its events by closing the screen or showing errors.
 */
class SetsConfigFragment : BaseMainFragment() {
    companion object {
        const val TAG = "SetsConfigFragment"
    }

    override val screenNameResId = R.string.screen_sets_config
    override val viewLayoutId = R.layout.fragment_product_details

    private val viewModel: SetsConfigViewModel by viewModel()

    private var action: Disposable = Disposables.disposed()

    private fun optionsOnClick(option: SetConfigScreenItem) {
        viewModel.optionsOnClick(option)
    }

    /**
     * The binder gets a reference to optionsOnClick, so each item tap reaches the view model
     * through this fragment; the adapter is created once per fragment and attached to the recycler
     * in setupViews.
     */
    private val adapter = GenericTypedAdapter(SetConfigScreenItemBinder(::optionsOnClick))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are set up before observers are attached, so the recycler already uses this
        // adapter when the first item list arrives.
        setupViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop with the view and are not stacked
        // when the view is recreated.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) { showNetworkError(it) }

        // A submit event means the choice was accepted, so popping the back stack returns to the
        // previous screen.
        viewModel.submitEvent.observeNonNull(viewLifecycleOwner) { navigation?.popBackStack() }

        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            requireView().loadingLayout.setLoading(it)
        }

        // bindToLifecycle on the recycler ends the subscription when that view goes away; results
        // are moved to the main thread because they update views.
        viewModel.screenItems.bindToLifecycle(productDetailsRecycler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // The total shows the price of the first checked option
                val selected = it.firstOrNull { it.checked }
                // If no item is checked, or the product or price is null, the text becomes null
                // and the label is cleared.
                productTotalPrice.text = selected?.productObject?.price?.formatPriceWithCurrency()
                // The diff callback compares the adapter's current list with the new one, so only
                // changed rows animate.
                adapter.setDataWithAnimations(
                    it,
                    false,
                    diffCallback = ProductConfigDiffCallback(adapter.data.copy(), it)
                )
            }

    }

    private fun setupViews() {

        coordinator.setBackgroundResource(R.drawable.bg_start)

        // The back arrow is replaced by a cancel button that calls goBack without submitting.
        toolbar.navigationIcon = null
        toolbarCancel.visibility = View.VISIBLE
        toolbarCancel.setOnClickListener {
            navigation?.goBack()
        }
        productNameToolbar.text = getString(R.string.size)

        productNameToolbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.toolbar_product_config_size))

        productScreenSubmit.text = getString(R.string.product_selection_submit)
        // The screen is left once the picked set is priced into the draft (submitEvent), so its
        // loading and errors show here.
        productScreenSubmit.setOnClickListener {
            viewModel.submitProductConfig()
        }

        val padding = getDimen(R.dimen.product_config_recycler_padding).toInt()
        productDetailsRecycler.setPadding(padding, padding, padding, padding)
        productDetailsRecycler.layoutManager = LinearLayoutManager(context)
        productDetailsRecycler.adapter = adapter


    }

}
