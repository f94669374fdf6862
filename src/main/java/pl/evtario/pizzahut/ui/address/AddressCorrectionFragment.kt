/*
 * Shows the proposed corrections for an address the user typed and applies the one they tap. The
 * list comes from the address repository's currentProposedAddresses. On a tap, setNewAddress
 * copies identity fields from the repository's temporaryAddress onto the chosen item. It asks the
 * view model to set it as the delivery address, then, for users logged in by mail, either saves it
 * as a new address or updates the stored one. The combined result drives the next step: navigation
 * (possibly after a longer-wait prompt), an out-of-delivery dialog, a basket-clear confirmation
 * that retries, or an error message.
 */
package pl.evtario.pizzahut.ui.address

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.hftopfo.genericadapter.GenericViewBinder
import com.hftopfo.genericadapter.GenericAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_address_correction.*

import org.koin.android.architecture.ext.viewModel

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError

import timber.log.Timber

class AddressCorrectionFragment : BaseMainFragment() {

    override val viewLayoutId = R.layout.fragment_address_correction

    override val screenNameResId = R.string.screen_address_correction

    companion object {
        /**
         * Key under which the caller must put a Mode in the fragment arguments; mode casts that
         * value on first access, so a missing entry fails there.
         */
        const val ARG_MODE = "ARG_MODE"
        const val TAG = "AddressCorrectionFragment"
    }

    /**
     * Every value takes the same tap path here; the mode only changes where navigation goes and
     * which out-of-delivery dialog is shown.
     */
    enum class Mode {
        FROM_MAIN_SCREEN, FROM_PROFILE, FROM_BASKET
    }

    internal val viewModel: AddressCorrectionViewModel by viewModel()

    internal val mode by lazy { arguments?.get(ARG_MODE) as Mode }

    /**
     * Each row shows the item's street, house number, zip code and city, but the apartment suffix
     * comes from temporaryAddress, so all rows carry the same one. For example, street "Main",
     * house "5" and apartment "3" give "Main 5/3", while an empty apartment gives "Main 5".
     */
    private val adapter = GenericAdapter(
        GenericViewBinder(
            R.layout.list_item_address,
            ApiAddress::class,
            bindView = { item ->
                val apt = viewModel.addressRepository.temporaryAddress.apartNumber?:""
                with(itemView) {

                    findViewById<TextView>(R.id.topLine).text = "${item.street} ${item.houseNumber}" +
                            (if(apt.isNotEmpty()) "/$apt" else "")
                    // trim only strips outer spaces, so an empty zip code with city "Town" shows
                    // "Town" instead of " Town".
                    findViewById<TextView>(R.id.bottomLine).text = "${item.zipCode} ${item.city}".trim()

                    setOnClickListener {
                        when (mode) {
                            Mode.FROM_PROFILE,
                            Mode.FROM_MAIN_SCREEN,
                            Mode.FROM_BASKET -> {
                                // Whether the basket is empty becomes the force flag, which is
                                // sent to the view model and later passed on to navigation
                                // unchanged.
                                setNewAddress(item, viewModel.isBasketEmpty())

                            }
                        }
                    }
                }

            }
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        with(recyclerView) {
            adapter = this@AddressCorrectionFragment.adapter
            layoutManager = LinearLayoutManager(this@AddressCorrectionFragment.context)
        }

        // The list is filled once per view creation, and toMutableList hands the adapter a fresh
        // list rather than the repository's own.
        this.adapter.setData(viewModel.addressRepository.currentProposedAddresses.toMutableList())

        addressCorectionHint.text = resources.getString(R.string.address_corection_hint)
        addressCorectionHint.setTextColor(ContextCompat.getColor(requireContext(), R.color.vege_green))

    }

    /**
     * Sets the chosen address as the delivery address and may also persist it. It reports loading
     * and the outcome through loadingLayout, dialogs and navigation.
     */
    internal fun setNewAddress(address: ApiAddress, forceSetAddress: Boolean) {
        val isUserLoggedIn = viewModel.sessionRepository.isLoggedInByMail()
        // Both flags are false for users not logged in by mail, so they always reach the else
        // branch and nothing is stored.
        val saveNewAddress = isUserLoggedIn && viewModel.addressRepository.saveNewAddress
        val changeDefaultAddress = isUserLoggedIn && viewModel.addressRepository.setDefaultAddressChanged

        // copy id, name, default flag and apartment number from the address the user entered
        address.id = viewModel.addressRepository.temporaryAddress.id
        address.name = viewModel.addressRepository.temporaryAddress.name
        address.isDefault = viewModel.addressRepository.temporaryAddress.isDefault
        address.apartNumber = viewModel.addressRepository.temporaryAddress.apartNumber
        // Binding until ON_STOP disposes the whole chain, including any pending save, when the
        // fragment stops.
        viewModel.setNewAddress(address, forceSetAddress)
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribeOn(Schedulers.io())
            .flatMap { setAddressResult ->
                when {
                    // A failed or redirected set is passed on as is, so the address is only stored
                    // after the result was SET. Saving takes precedence over updating when both
                    // repository flags are true.
                    saveNewAddress && setAddressResult != AddressRepository.DeliveryAddressSet.SET -> {
                        Flowable.just(setAddressResult)
                    }
                    saveNewAddress -> {
                        // A successful add keeps the SET result, while a failed add turns into
                        // ERROR, which ends in the network-error branch below.
                        viewModel.addNewAddress(address).map {
                            if (it.isSuccess) {
                                setAddressResult
                            } else {
                                AddressRepository.DeliveryAddressSet.ERROR
                            }
                        }.subscribeOn(Schedulers.io())
                    }
                    changeDefaultAddress -> {
                        // Updating the stored address follows the same rule: success keeps the set
                        // result, and failure becomes ERROR.
                        viewModel.updateAddress(address).map {
                            if (it.isSuccess()) {
                                setAddressResult
                            } else {
                                AddressRepository.DeliveryAddressSet.ERROR
                            }
                        }.subscribeOn(Schedulers.io())
                    }
                    else -> {
                        Flowable.just(setAddressResult)
                    }
                }
            }
            .lce()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Timber.d("setNewAddress: $it")
                if (it.isLoading) {
                    loadingLayout?.showLoading()
                } else {
                    loadingLayout?.hideLoading()
                    if (it.data == AddressRepository.DeliveryAddressSet.SET) {
                        // Even after a successful set, a too-long waiting time makes the user
                        // choose between waiting and takeaway before navigation happens.
                        if (viewModel.isWaitingTimeTooLong()) {
                            ObservableDialogs.dialogExtendedWaitingTime(requireContext(), analyticsHelper)
                                .bindToLifecycle(viewLifecycleOwner)
                                .subscribe {
                                    when (it) {
                                        ObservableDialogs.ExtendedTimeSelection.WAIT_LONGER -> {
                                            navigation?.onAddressCorrectedSelected(mode, forceSetAddress)
                                        }
                                        ObservableDialogs.ExtendedTimeSelection.TAKE_AWAY -> {
                                            // The location lookup is deferred until the fragment
                                            // is resumed, so the map is only opened from a resumed
                                            // screen.
                                            lifecycleScope.launchWhenResumed {
                                                val location = getLocation()
                                                if (location != null) {
                                                    loadingLayout.hideLoading()
                                                    navigation?.showRestaurantsMap(userLocation = location, onlyTakeaway = true)
                                                    QuamerioWrapper.trackEvent("allow_localization_clicked")
                                                    QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
                                                    Timber.d("get location: $location")
                                                } else {
                                                    loadingLayout.hideLoading()
                                                    // Without a location, the takeaway map opens on the
                                                    // next main-loop pass instead of inside the
                                                    // coroutine.
                                                    Handler().post {
                                                        navigation?.showRestaurantsMap(onlyTakeaway = true)
                                                    }

                                                }
                                            }
                                        }
                                        else -> {}
                                    }

                                }
                        } else {
                            navigation?.onAddressCorrectedSelected(mode, forceSetAddress)
                        }
                    } else if (it.data == AddressRepository.DeliveryAddressSet.OUTSIDE_DELIVERY) {
                        showAddressOutSideDelivery()
                    } else if (it.data == AddressRepository.DeliveryAddressSet.ANOTHER_RESTAURANT) {
                        // The address belongs to a different restaurant, so the user is asked to
                        // clear the basket. On OK, a new order is started and this method runs
                        // again with force set to true. Cancel leaves everything unchanged.
                        ObservableDialogs.dialogYesNo(requireContext(),
                            getString(R.string.pizzahut),
                            getString(R.string.basket_clear_message),
                            getString(R.string.ok), getString(R.string.cancel)
                        )
                            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                            .subscribe { result ->
                                if (result) {
                                    viewModel.startNewOrder()
                                    setNewAddress(address, true)
                                }
                            }
                    } else {
                        // Any other outcome, including ERROR from a failed save or update, is
                        // shown with the state's error text.
                        showNetworkError(it.requireError.string)
                    }
                }
            }
    }

    /**
     * Copies the same temporaryAddress fields as setNewAddress, then submits the address. Only
     * ADDRESS_ADDED or ADDRESS_EDITED navigates onward, always with force false.
     */
    private fun submitNewAddress(address: ApiAddress) {
        address.name = viewModel.addressRepository.temporaryAddress.name
        address.isDefault = viewModel.addressRepository.temporaryAddress.isDefault
        address.apartNumber = viewModel.addressRepository.temporaryAddress.apartNumber
        address.id = viewModel.addressRepository.temporaryAddress.id
        viewModel.submitAddress(address)
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribe {
                if (it.isLoading) {
                    loadingLayout?.showLoading()
                } else {
                    loadingLayout?.hideLoading()
                    when (it.data) {
                        AddressRepository.ResponseState.ADDRESS_ADDED,
                        AddressRepository.ResponseState.ADDRESS_EDITED -> {
                            navigation?.onAddressCorrectedSelected(mode, forceSetAddress = false)
                        }

                        else -> showNetworkError(it.requireError.string)
                    }
                }
            }
    }

    /**
     * The dialogs are tied to the parent's lifecycle, and nothing is shown if the fragment has no
     * context.
     */
    internal fun showAddressOutSideDelivery() {


        context?.let {
            // From the profile, only an informational OK dialog is shown. From the other modes,
            // the user can answer yes to open the takeaway-only restaurant map.
            if (mode == Mode.FROM_PROFILE) {
                val message = getString(R.string.no_transport)
                val detail = getString(R.string.no_transport_detail_from_profile)
                ObservableDialogs.dialogOkError(it, message, detail)
                    .bindToLifecycle(parent)
                    .subscribe { result ->

                    }
            } else {
                val message = getString(R.string.no_transport)
                val detail = getString(R.string.no_transport_detail)

                ObservableDialogs.dialogYesNoError(it, message, detail)
                    .bindToLifecycle(parent)
                    .subscribe { result ->
                        Timber.d("result " + result)
                        if (result) {
                            navigation?.showRestaurantsMap(onlyTakeaway = true)
                        }

                    }
            }
        }
    }
}
