/*
 * Shows a fragment listing saved invoice details, with an inline form to add or edit one. The list
 * comes from the view model's screenItems stream and is drawn through a diffing adapter.
 * loadInvoices, removeInvoice and submitInvoice each return a stream of loading, error and done
 * states, and these show or hide the shared loadingLayout. When the fragment is opened with the
 * insert-to-order argument, tapping an item picks it for the order; otherwise tapping opens the
 * edit form. The form itself holds the edited invoice's id and name as tags on companyName.
 */
package pl.evtario.pizzahut.ui.invoice

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_invoice_list.*

import org.koin.android.architecture.ext.viewModelByClass
import org.koin.dsl.context.emptyParameters

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.FieldsError
import pl.evtario.pizzahut.api.Invoice
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.invoice.adapter.InvoiceBinder
import pl.evtario.pizzahut.ui.invoice.adapter.InvoiceScreenItem
import pl.evtario.pizzahut.ui.invoice.adapter.InvoicesDiffCallback
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.unknownError

class InvoicesListFragment : BaseMainFragment() {
    override val screenNameResId: Int = R.string.screen_invoice_list
    override val viewLayoutId: Int = R.layout.fragment_invoice_list
    val viewModel by viewModelByClass(false, InvoicesListViewModel::class, null, null, emptyParameters())
    /**
     * Null when there are no arguments or the key is absent; every reader compares it with true,
     * so null acts as false.
     */
    val insertToOrder by lazy { arguments?.get(ARG_INSERT_TO_ORDER) as Boolean? }
    private val adapter = GenericTypedAdapter<InvoiceScreenItem>(InvoiceBinder(
            this::onItemClicked,
            this::onEditClicked,
            this::onRemoveClicked
    ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the flag into the view model, where onBackPressed, the cancel button and the
        // empty-state rule read it.
        viewModel.insertToOrder = insertToOrder == true
    }

    /**
     * Order matters: the adapter and listeners are wired and screenItems is subscribed before
     * loadInvoices starts emitting states.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        bindViewModel()
        loadInvoices()
    }


    override fun onBackPressed(): Boolean {
        return when {
            // Back only closes the form outside insert-to-order mode; in that mode it falls
            // through to the base handling.
            addInvoiceDataForm.visibility == View.VISIBLE && !viewModel.insertToOrder -> {
                addInvoiceDataForm.visibility = View.GONE; true
            } else -> super.onBackPressed()
        }
    }

    private fun onItemClicked(it: InvoiceScreenItem) {
        // In insert-to-order mode a tap picks the invoice; otherwise it behaves like the edit
        // button.
        when (insertToOrder == true)
        {
            true -> onInvoiceSelected(it.invoice)
            else -> onEditClicked(it)
        }
    }

    private fun onInvoiceSelected(it: Invoice) {
        // The view model learns the choice before the back stack is popped by this fragment's TAG.
        viewModel.onInvoiceClicked(it)
        navigation?.popBackStack(InvoicesListFragment.TAG, true)
    }

    private fun onEditClicked(it: InvoiceScreenItem) = showAddForm(it.invoice)

    private fun onRemoveClicked(it: InvoiceScreenItem) {
        // Removal starts only when the yes/no dialog emits true. Success just hides the loader, so
        // the list must change through screenItems.
        ObservableDialogs.dialogYesNo(requireContext(), message = getString(R.string.remove_invoice_prompt, it.invoice.companyName))
                .bindToLifecycle(this)
                .subscribe { yesClicked ->
                    if (yesClicked)
                    {
                        viewModel.removeInvoice(it.invoice).bindToLifecycle(this).subscribe {
                            if (it.isLoading)
                            {
                                loadingLayout.showLoading()
                            } else if (it.isError)
                            {
                                loadingLayout.hideLoading()
                                showNetworkError(it.message)
                            } else
                            {
                                loadingLayout.hideLoading()
                            }
                        }
                    }
                }
    }

    private fun setupViews() {
        toolbar.setNavigationOnClickListener { navigation?.goBack() }
        invoicesListRecycler.layoutManager = LinearLayoutManager(requireContext())
        invoicesListRecycler.adapter = adapter
        toolbarAddInvoice.setOnClickListener { showAddForm() }
        noInvoicesAddNew.setOnClickListener { showAddForm() }
        // Either the keyboard's Done action or a hardware Enter key-down submits, the same as the
        // next button.
        nip.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER))
            {
                submitInvoice()
                true
            } else false
        }
        cancel.setOnClickListener {
            hideKeyboard()
            addInvoiceDataForm.visibility = View.GONE
            // Cancelling in insert-to-order mode with no invoices leaves nothing to choose, so the
            // screen is left too.
            if (viewModel.insertToOrder && viewModel.invoices.isNullOrEmpty()) navigation?.popBackStack()
        }
        next.setOnClickListener {
            submitInvoice()
        }
    }

    /**
     * Called with no invoice, the form opens blank for a new entry. Called with one, its fields
     * are filled and its id and name are stored as tags so submitInvoice can rebuild the same
     * record.
     */
    private fun showAddForm(invoice: Invoice? = null) {
        addInvoiceDataForm.visibility = View.VISIBLE
        clearForm()

        invoice?.let {
            companyName.setTag(R.id.tag_invoice_id, invoice.id)
            companyName.setTag(R.id.tag_invoice_name, invoice.name)

            companyName.setTextString(invoice.companyName)
            address.setTextString(invoice.addressStreet)
            postalCode.setTextString(invoice.addressPostalcode)
            city.setTextString(invoice.addressCity)
            nip.setTextString(invoice.taxid)
        }
    }

    private fun clearForm() {
        // Null tags make submitInvoice build an invoice with a null id and an empty name, which is
        // the new-invoice case.
        companyName.setTag(R.id.tag_invoice_id, null)
        companyName.setTag(R.id.tag_invoice_name, null)

        companyName.setTextString("")
        address.setTextString("")
        postalCode.setTextString("")
        city.setTextString("")
        nip.setTextString("")

        companyName.error = null
        address.error = null
        postalCode.error = null
        city.error = null
        nip.error = null
    }

    private fun hideAddForm() {
        clearForm()
        addInvoiceDataForm.visibility = View.GONE
    }

    private fun loadInvoices() {
        viewModel.loadInvoices().bindToLifecycle(this).subscribe {
            if (it.isLoading)
            {
                loadingLayout.showLoading()
            } else if (it.isError)
            {
                loadingLayout.hideLoading()
                showNetworkError(it.message)
            } else
            {
                loadingLayout.hideLoading()
                when (it.data)
                {
                    true -> {
                    }
                }
            }
        }
    }

    private fun submitInvoice() {
        hideKeyboard()
        // Arguments follow the Invoice constructor order: id, name, taxid, city, street, postal
        // code, then company name. The name falls back to "" when no tag is set.
        val invoice = Invoice(companyName.getTag(R.id.tag_invoice_id) as Int?,
                companyName.getTag(R.id.tag_invoice_name) as String? ?: "",
                nip.getTextString(), city.getTextString(), address.getTextString(),
                postalCode.getTextString(), companyName.getTextString())
        when (viewModel.isLoggedInByMail())
        {
            // Mail-logged users send the invoice to the server. An LceFieldsException carrying
            // field errors marks those fields and stops. Any other error, or one with an empty
            // field list, is shown as a network error.
            true -> viewModel.submitInvoice(invoice).bindToLifecycle(this).subscribe {
                if (it.isLoading)
                {
                    loadingLayout.showLoading()
                } else if (it.isError)
                {
                    loadingLayout.hideLoading()
                    val error = it.requireError
                    when (error)
                    {
                        is LceFieldsException -> {
                            if (error.fieldErrors.isNotEmpty())
                            {
                                setErrorsOnFields(error)
                                return@subscribe
                            }
                        }
                    }
                    showNetworkError(error.string)
                } else
                {
                    viewModel.localValidateInvoice(invoice)
                    hideAddForm()
                    loadingLayout.hideLoading()
                }
            }
            false -> {
                // For guests, local validation returns an LceFieldsException or null. Null means
                // the invoice passed, so it is saved locally and the form is closed.
                viewModel.localValidateInvoice(invoice)?.let { setErrorsOnFields(it) } ?: run {
                    viewModel.saveGuestInvoice(invoice)
                    hideAddForm()
                }
            }
        }

    }

    private fun setErrorsOnFields(it: LceFieldsException) {
        // Only the first field error that maps to a view, in list order, takes focus. For example,
        // errors for taxid then addressCity set messages on both nip and city, but only nip
        // requests focus.
        var first = false
        it.fieldErrors.forEach<FieldsError> {
            // Server field names map to view ids. A missing or unknown name maps to null, and its
            // message, or unknownError() when there is none, is shown as a general error.
            when (it.field?.let { field ->
                when (field)
                {
                    "companyName" -> R.id.companyName
                    "taxid" -> R.id.nip
                    "addressCity" -> R.id.city
                    "addressStreet" -> R.id.address
                    "addressPostalcode" -> R.id.postalCode
                    else -> null
                }
            })
            {
                null -> {
                    showNetworkError(it.message ?: unknownError())
                }
                R.id.companyName -> {
                    companyName.error = it.message
                    if (!first) companyName.requestFocus()
                    first = true
                }
                R.id.city -> {
                    city.error = it.message
                    if (!first) city.requestFocus()
                    first = true
                }

                R.id.address -> {
                    address.error = it.message
                    if (!first) address.requestFocus()
                    first = true

                }
                R.id.postalCode -> {
                    postalCode.error = it.message
                    if (!first) postalCode.requestFocus()
                    first = true

                }
                R.id.nip -> {
                    nip.error = it.message
                    if (!first) nip.requestFocus()
                    first = true
                }
            }
        }
    }

    private fun bindViewModel() {
        // Bound to the view's lifecycle owner, so the subscription ends with the view rather than
        // with the fragment.
        viewModel.screenItems.bindToLifecycle(viewLifecycleOwner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // For guests the toolbar add button works only while the list is empty;
                    // otherwise it is disabled and dimmed to 0.25 alpha.
                    if (!viewModel.isLoggedInByMail())
                    {
                        toolbarAddInvoice.isEnabled = it.isEmpty()
                        toolbarAddInvoice.alpha = when (it.isEmpty())
                        {
                            true -> 1f
                            false -> 0.25f
                        }
                    }
                    // The diff callback compares the adapter's current data, passed through copy,
                    // with the new list to animate the changes.
                    adapter.setDataWithAnimations(it, true, InvoicesDiffCallback(adapter.data.copy(), it))
                    noInvoicesInfo.visibility = when
                    {
                        // The empty-state panel needs all three conditions. An empty list during
                        // loading, or in insert-to-order mode, keeps it hidden.
                        it.isEmpty() && !viewModel.loadingInProgress && !viewModel.insertToOrder -> View.VISIBLE
                        else -> View.GONE
                    }
                }
    }

    /**
     * TAG names this fragment's back-stack entry in onInvoiceSelected, and ARG_INSERT_TO_ORDER is
     * the argument key read by insertToOrder.
     */
    companion object {
        const val TAG = "InvoicesListFragment"
        const val ARG_INSERT_TO_ORDER = "ARG_INSERT_TO_ORDER"
    }
}
