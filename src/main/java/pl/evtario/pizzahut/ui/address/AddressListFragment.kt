/*
 * Shows the user's saved addresses in a RecyclerView and lets the user add, edit or remove them.
 * onViewCreated first wires the toolbar, list and buttons, then subscribes to the view model's
 * screen-item stream, and only then starts a load. Adding and editing both go through showAddForm,
 * which sets viewModel.saveNewAddress and navigates to the edit form. Removal asks for
 * confirmation first. Both loading and removal report progress and errors through the same
 * LoadingLayout, while list contents arrive only through screenItemsAddressHints. The screen
 * reloads after a delivery address is selected.
 */
package pl.evtario.pizzahut.ui.address

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toolbar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.android.architecture.ext.viewModelByClass
import org.koin.dsl.context.emptyParameters

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.address.adapter.AddressBinder
import pl.evtario.pizzahut.ui.address.adapter.AddressScreenItem
import pl.evtario.pizzahut.ui.address.adapter.AddressesDiffCallback
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout

import timber.log.Timber

class AddressListFragment: BaseMainFragment() {
    override val screenNameResId = R.string.screen_adressess
    override val viewLayoutId = R.layout.fragment_profile_addresses

    companion object {
        const val TAG = "ProfileAddressesFragment"
    }

    /**
     * Resolved through Koin's viewModelByClass with empty parameters.
     */
    val viewModel: AddressListViewModel by viewModelByClass(false, AddressListViewModel::class, null, null, emptyParameters())
    /**
     * The binder routes each row's edit and remove clicks back to onEditClicked and
     * onRemoveClicked.
     */
    private val adapter = GenericTypedAdapter<AddressScreenItem>(
        AddressBinder(
            ::onEditClicked,
            ::onRemoveClicked
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This order means the list subscription already exists before loadAddresses starts a
        // request.
        setupViews()
        bindViewModel()
        loadAddresses()
    }

    private fun setupViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // If fragmentManager is null, nothing happens.
            fragmentManager?.popBackStack()
        }

        requireView().findViewById<RecyclerView>(R.id.addressesRV).layoutManager =
                LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.addressesRV).adapter = adapter

        // The toolbar icon and the empty-state button both open a blank form, because prefillData
        // defaults to null.
        requireView().findViewById<ImageView>(R.id.toolbarAddAddress).setOnClickListener { showAddForm() }
        requireView().findViewById<Button>(R.id.noAddressesAddNew).setOnClickListener { showAddForm() }
    }

    private fun onEditClicked(item: AddressScreenItem) {
        showAddForm(item.address)
    }

    private fun onRemoveClicked(item: AddressScreenItem) {
        // The dialog emits a Boolean, and only true starts the removal. Both subscriptions are
        // bound to this fragment's lifecycle.
        ObservableDialogs.dialogYesNo(
            requireContext(),
            message = getString(R.string.remove_address_prompt, item.address.name))
            .bindToLifecycle(this)
            .subscribe {
                if (it) {
                    viewModel.removeAddress(item.address)
                        .bindToLifecycle(this)
                        .subscribe {
                            // A loading state shows the overlay. An error hides the overlay and
                            // shows the message. Any other state just hides the overlay.
                            when {
                                it.isLoading -> requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
                                it.isError -> {
                                    requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                                    showNetworkError(it.message)
                                }
                                else -> requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                            }
                        }
                }
            }
    }

    private fun showAddForm(prefillData: ApiAddress? = null) {
        // The flag is set on both the add and edit paths. If navigation is null, the flag is still
        // set but no form opens.
        viewModel.saveNewAddress = true
        navigation?.showEditAddress(prefillData)
    }

    private fun loadAddresses() {
        viewModel.loadAddresses()
            .bindToLifecycle(this)
            .subscribe {
                // This handles load states the same way as removal does.
                when {
                    it.isLoading -> requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
                    it.isError -> {
                        requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                        showNetworkError(it.message)
                    }
                    else -> requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                }
            }
    }

    private fun bindViewModel() {
        // The subscription is bound to viewLifecycleOwner, so it ends with the view rather than
        // the fragment. It is observed on the main thread because it updates views.
        viewModel.screenItemsAddressHints.bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Timber.d("screenItems $it")
                // The diff's old list is a copy of adapter.data, taken before
                // setDataWithAnimations replaces it.
                adapter.setDataWithAnimations(
                    newData = it,
                    animate = true,
                    diffCallback = AddressesDiffCallback(
                        oldList = adapter.data.copy(),
                        newList = it))
                // The empty-state info shows only for an empty list while no load is in progress.
                // For example, an empty emission while loadingInProgress is true keeps it hidden.
                requireView().findViewById<LinearLayout>(R.id.noAddressesInfo)
                    .visibility = if (it.isEmpty() && !viewModel.loadingInProgress) View.VISIBLE else View.GONE
            }
    }

    fun onDeliveryAddressSelected() {
        // Passing true pops the "EditAddressFragment" entry as well as everything above it. The
        // list is then reloaded to reflect the change.
        navigation?.popBackStack("EditAddressFragment", true)
        loadAddresses()
    }
}
