/*
 * Loads the user's saved addresses and turns them into list items marked with a card placement,
 * then pushes them into a subject the screen observes. loadAddresses runs the repository call on
 * the io scheduler, delivers on the main thread, and updates loadingInProgress and the subject on
 * each emission. removeAddress deletes one address and, on success, switches into loadAddresses so
 * the same subject gets the new list.
 */
package pl.evtario.pizzahut.ui.address

import androidx.lifecycle.ViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.adapter.AddressScreenItem
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class AddressListViewModel(private val userProfileRepository: UserProfileRepository,
                           val addressRepository: AddressRepository) : ViewModel() {

    /**
     * BehaviorSubject replays the latest list to observers that subscribe after a load.
     */
    var screenItemsAddressHints = BehaviorSubject.create<List<AddressScreenItem>>()
    var loadingInProgress = false

    /**
     * Stored in addressRepository, so the value is shared with that repository's other users.
     */
    var saveNewAddress: Boolean
        get() = addressRepository.saveNewAddress
        set(value) {
            addressRepository.saveNewAddress = value
        }

    fun loadAddresses(): Flowable<Lce<List<ApiAddress>>> {
        return lce(this.userProfileRepository.getUserAddresses())
                .doOnNext { result ->
                    loadingInProgress = result.isLoading
                    // An emission with null data leaves the previous list in the subject.
                    result.data?.let { addressHints ->
                        screenItemsAddressHints.onNext(generateScreenItems(addressHints))
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun generateScreenItems(addresses: List<ApiAddress>?): List<AddressScreenItem> {
        return addresses?.mapIndexed { index, address ->

            val placement = when {
                addresses.size == 1 -> RecyclerItemPlacement.SINGLE
                index == 0 -> RecyclerItemPlacement.TOP
                index == addresses.size - 1 -> RecyclerItemPlacement.BOTTOM
                else -> RecyclerItemPlacement.MIDDLE
            }

            AddressScreenItem(
                    address = address,
                    placement = placement
            )
        } ?: listOf()
    }

    fun removeAddress(address: ApiAddress): Flowable<Lce<Any>> {
        // Without an id nothing can be deleted, so the stream fails at once with an UNKNOWN
        // LceException.
        return address.id?.let { addressId ->
            lce(
                    addressRepository.deleteAddress(addressId)
                            .switchMap { response ->
                                // Reload the list only when the deletion succeeded
                                if (response.isSuccess) loadAddresses() else Flowable.just(response)
                            }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } ?: Flowable.error(LceException(ErrorType.UNKNOWN))
    }
}
