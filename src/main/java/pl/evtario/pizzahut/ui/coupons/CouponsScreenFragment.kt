/*
 * Runs a screen that lists coupons. Once the view exists, it sets up the toolbar, the recycler and
 * the basket icon. It then subscribes to the injected view model's streams for loading state,
 * errors, the empty-coupon notice and the items, and asks it to load. Tapping a coupon goes to the
 * view model, whose new list returns through the item stream and is diffed into the adapter.
 * Subscriptions are bound to the view's lifecycle.
 */
package pl.evtario.pizzahut.ui.coupons

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.koin.android.ext.android.inject

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.MainNavigationInterface
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ImageViewBadge
import pl.evtario.pizzahut.view.LoadingLayout

class CouponsScreenFragment : BaseMainFragment() {
    companion object {
        const val TAG = "CouponsScreenFragment"
    }

    private val viewModel: CouponsScreenViewModel by inject()
    private val adapter: GenericTypedAdapter<CouponScreenItem> =
            GenericTypedAdapter(CouponsItemBinder(::onClicked))

    override val viewLayoutId: Int = R.layout.fragment_coupons
    override val screenNameResId: Int = R.string.screen_coupons

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel.loadingInProgress.bindToViewLifecycle().subscribe {
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(it)
        }
        viewModel.messageSingleEvent.bindToViewLifecycle().subscribe {
            showNetworkError(this, it)
        }

        viewModel.noCouponsVisible.bindToViewLifecycle().subscribe {
            requireView().findViewById<LinearLayout>(R.id.noCouponsInfo).visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.screenItems.bindToViewLifecycle()
                .subscribe {
                    // The diff callback compares the adapter's current items, passed through copy,
                    // with the incoming list, so only changed rows animate instead of the whole
                    // list reloading.
                    adapter.setDataWithAnimations(it, true, CouponsDiffCallback(adapter.data.copy(), it))
                }

        // This call comes only after every subscription exists, so whatever loading it triggers
        // already has handlers.
        viewModel.loadItems()
    }

    private fun handleViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            navigation?.goBack()
        }

        requireView().findViewById<RecyclerView>(R.id.couponsScreenRecycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<RecyclerView>(R.id.couponsScreenRecycler).apply {
            adapter = this@CouponsScreenFragment.adapter
        }

        setUpCartIcon()
    }

    private fun setUpCartIcon() {
        requireView().findViewById<ImageView>(R.id.toolbarBasket).setOnClickListener {
            navigation?.showBasketSummaryScreen()
        }
        // The basket icon shows only for a positive count: 3 shows it, while 0 hides it. The badge
        // is hidden on every emission, whatever the count.
        viewModel.basketProductsCounterObservable().bindToLifecycle(viewLifecycleOwner).subscribe {
            requireView().findViewById<ImageView>(R.id.toolbarBasket).apply {
                visibility = if (it > 0) View.VISIBLE else View.GONE
            }
            requireView().findViewById<ImageViewBadge>(R.id.toolbarBasketBadges).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * The adapter is not changed here; the toggled state comes back as a new list through the
     * screen-items stream.
     */
    private fun onClicked(coupon: CouponScreenItem) {
        viewModel.toggleCouponRevealed(coupon)
    }
}
