/*
 * Presents the user's saved invoices as a list and keeps that list in step with create, update and
 * delete calls. A user logged in by mail gets invoices from the user profile repository and the
 * invoice service. A guest gets the single invoice stored in the restaurant repository. Each load
 * puts the list into invoices and publishes placement-tagged items through screenItems. When
 * insertToOrder is set, clicking or deleting an invoice changes the order basket and publishes the
 * change. Submits and removals that succeed chain into a forced reload, so callers receive the
 * reload's Lce values.
 */
package pl.evtario.pizzahut.ui.invoice

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.FieldsError
import pl.evtario.pizzahut.api.Invoice
import pl.evtario.pizzahut.api.InvoicesService
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.api.RightResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.invoice.adapter.InvoiceScreenItem
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement
import pl.utkala.polishidentifiersutils.NipValidator

class InvoicesListViewModel(private val userProfileRepository: UserProfileRepository,
                            private val restaurantRepository: RestaurantRepository,
                            private val invoicesService: InvoicesService,
                            private val sessionRepository: SessionRepository) : ViewModel() {

    /**
     * Cache read by loadInvoices to skip refetching; for a guest it holds only the guest invoice,
     * and only when that invoice has a non-empty taxid.
     */
    var invoices: List<Invoice>? = null
    /**
     * Mirrors isLoading of the last Lce emitted by a network load; the cached and guest paths
     * never touch it.
     */
    var loadingInProgress = false
    var insertToOrder = false

    /**
     * A BehaviorSubject replays the latest list to late subscribers, so a recreated view gets the
     * current items at once.
     */
    var screenItems: BehaviorSubject<List<InvoiceScreenItem>> = BehaviorSubject.create()

    /**
     * Emits true only when insertToOrder is set and no invoice exists. The caller can read that as
     * "nothing to attach to the order". The cached branch neither refetches nor republishes
     * screenItems.
     */
    fun loadInvoices(forceReload: Boolean = false): Flowable<Lce<Boolean>> {
        if (sessionRepository.isLoggedInByMail()) {
            return if (forceReload || invoices.isNullOrEmpty()) {
                userProfileRepository.getUserInvoices()
                        .doOnNext {
                            invoices = it
                            screenItems.onNext(generateScreenItems(invoices))
                        }.map {
                            // For example, insertToOrder true and a fetched empty list gives true;
                            // a list of two gives false.
                            insertToOrder && it.isEmpty()
                        }.lce()
                        .doOnNext {
                            loadingInProgress = it.isLoading
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

            } else Flowable.just(Lce.data(insertToOrder && invoices.isNullOrEmpty()))
        } else {
            // The apply block runs when this method is called, not on subscription, so the guest
            // invoice is published even if nobody subscribes. With an empty or null taxid,
            // invoices and screenItems keep their old values.
            return Flowable.just(Lce.data(insertToOrder && restaurantRepository.currentGuestInvoice.taxid?.isNotEmpty() != true)).apply {
                if (restaurantRepository.currentGuestInvoice.taxid?.isNotEmpty() == true) {
                    invoices = listOf(restaurantRepository.currentGuestInvoice)
                    screenItems.onNext(generateScreenItems(invoices))
                }
            }
        }
    }

    fun isLoggedInByMail() = sessionRepository.isLoggedInByMail()

    fun saveGuestInvoice(invoice: Invoice) {
        restaurantRepository.saveGuestInvoice(invoice)
        // The returned Flowable is not subscribed here, so only work done at call time takes
        // effect; for a guest that republishes the saved invoice.
        loadInvoices()
    }

    /**
     * Chooses each row's position for drawing. For example, three invoices give TOP, MIDDLE,
     * BOTTOM, one invoice gives SINGLE, and null gives an empty list.
     */
    private fun generateScreenItems(invoices: List<Invoice>?) = invoices?.mapIndexed { i, item ->
        InvoiceScreenItem(item, when {
            invoices.size == 1 -> RecyclerItemPlacement.SINGLE
            i == 0 -> RecyclerItemPlacement.TOP
            i == invoices.size - 1 -> RecyclerItemPlacement.BOTTOM
            else -> RecyclerItemPlacement.MIDDLE
        })
    } ?: emptyList()

    /**
     * Does nothing unless the screen was opened to pick an invoice for the current order.
     */
    fun onInvoiceClicked(invoice: Invoice) {
        if (insertToOrder) {
            restaurantRepository.orderBasket.value.let {
                it.invoice = true
                it.orderInvoice = invoice
                restaurantRepository.publishBasketUpdate()
            }
        }
    }

    /**
     * A non-null id selects update, otherwise create. On success the stream switches to the
     * reload's Lce values; loading and failed Lce values pass through unchanged.
     */
    fun submitInvoice(invoice: Invoice): Flowable<Lce<Any>> =
            if (invoice.id != null) {
                invoicesService.updateInvoice(invoice).lce().flatMap {
                    if (it.data?.success == true) loadInvoices(true)
                    else Flowable.just(it)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            } else {
                invoicesService.postInvoice(invoice).lce().flatMap {
                    if (it.data?.success == true) loadInvoices(true)
                    else Flowable.just(it)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            }


    fun removeInvoice(invoice: Invoice): Flowable<Lce<Any>> {
        return if (sessionRepository.isLoggedInByMail()) {
            invoice.id?.let {
                // The basket is cleared only when the deleted invoice equals the one attached to
                // the order, so deleting another invoice leaves the order as it is.
                invoicesService.deleteInvoice(it).lce().map {
                    if (insertToOrder && it.data?.success == true) {
                        restaurantRepository.orderBasket.value.let {
                            if (it.orderInvoice == invoice) {
                                it.invoice = false
                                it.orderInvoice = null
                                restaurantRepository.publishBasketUpdate()
                            }
                        }
                    }
                    it
                }.flatMap {
                    if (it.data?.success == true) loadInvoices(true)
                    else Flowable.just(it)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            } ?: Flowable.error(LceException(ErrorType.UNKNOWN))
        } else {
            restaurantRepository.clearGuestInvoice()
            screenItems.onNext(generateScreenItems(emptyList()))
            // A guest delete has no request, so an already-successful, non-loading result is
            // emitted immediately.
            return Flowable.just(Lce(false, RightResponse(true), null))
        }
    }

    /**
     * Collects every failing field instead of stopping at the first, and returns null when all
     * checks pass.
     */
    fun localValidateInvoice(invoice: Invoice): LceFieldsException? {
        var lceErrors = emptyList<FieldsError>()
        if (invoice.companyName.isNullOrEmpty()) lceErrors += FieldsError("companyName", "200", getString(R.string.field_cannot_be_empty))
        if (invoice.addressStreet.isNullOrEmpty()) lceErrors += FieldsError("addressStreet", "200", getString(R.string.field_cannot_be_empty))
        if (invoice.addressCity.isNullOrEmpty()) lceErrors += FieldsError("addressCity", "200", getString(R.string.field_cannot_be_empty))
        // Expects six characters with a separator (not a digit) at index 2
        val postcodeFormatValid = invoice.addressPostalcode.length == 6 && !invoice.addressPostalcode[2].isDigit()
        // For example, "12-345" passes, while "12345" fails on length and "123456" fails on the
        // digit at index 2.
        if (invoice.addressPostalcode.isNullOrEmpty() || !postcodeFormatValid) lceErrors += FieldsError("addressPostalcode", "200", getString(R.string.invalid_post_code))
        // The tax id is checked with NipValidator.
        if (!NipValidator(invoice.taxid).isValid) lceErrors += FieldsError("taxid", "200", getString(R.string.invalid_nip))
        return if (lceErrors.isEmpty()) null else LceFieldsException(ErrorType.FIELDS_ERRORS, lceErrors, null)
    }

}
