/*
 * Reacts to the list of available payment method codes by showing or hiding each payment option in
 * PaymentFragment. Cash and card on delivery appear only when their code is listed and the
 * delivery type is not DINE_IN, and both are hidden when the view model allows only online
 * payment. Without the ONLINE code every online option is hidden. With ONLINE, the saved default
 * method is restored, and the PayU widget and the Google Pay service are set up.
 */
package pl.evtario.pizzahut.ui.payment

import androidx.lifecycle.Observer

import com.payu.android.front.sdk.payment_library_google_pay_adapter.GooglePayAdapter
import com.payu.android.front.sdk.payment_library_google_pay_module.service.GooglePayService

import pl.evtario.pizzahut.api.DeliveryType

internal class PaymentMethodsObserver(val fragment: PaymentFragment) : Observer<List<String>?> {

    override fun onChanged(methods: List<String>?) {

        // The !! throws a NullPointerException if the observed list is null, so a value must
        // always be present before this observer runs.
        if (methods!!.contains("CARD_DEL") && fragment.paymentViewModel.currentDeliveryType() != DeliveryType.DINE_IN) {
            fragment.cardDelivery.visible(true)
        } else {
            fragment.cardDelivery.visible(false)
        }
        if (methods.contains("CASH") && (fragment.paymentViewModel.currentDeliveryType() != DeliveryType.DINE_IN)) {
            fragment.cash.visible(true)
        } else {
            fragment.cash.visible(false)
        }
        // This check runs after the two above, so it hides both options even when CASH or CARD_DEL
        // is listed and the delivery type allows them.
        if (fragment.paymentViewModel.onlyOnlinePayment()) {
            fragment.cash.visible(false)
            fragment.cardDelivery.visible(false)
        }

        if (!methods.contains("ONLINE")) {
            fragment.payu.visible(false)
            fragment.blik.visible(false)
            fragment.blikCodeEd.visible(false)
            fragment.blikCodeEdTextInputLayout.visible(false)
            fragment.blikText.visible(false)
            fragment.googlePay.visible(false)
            fragment.payUWidget.visible(false)
            fragment.twisto.visible(false)
        } else {
            // Restore the saved online payment method, BLIK when none or an unknown one is stored
            when (fragment.defaultPrefs.getString(PaymentFragment.DEFAULT_PAYMENT_METHOD, "default")) {
                "google_pay" -> {
                    fragment.paymentViewModel.updatePaymentMethod(PaymentTypeView.GOOGLE_PAY, fragment.defaultPrefs)
                    fragment.updateNextButton()
                }
                "pay_u" -> {
                    fragment.paymentViewModel.updatePaymentMethod(PaymentTypeView.PAYU, fragment.defaultPrefs)
                    fragment.updateNextButton()
                }
                else -> {
                    fragment.paymentViewModel.updatePaymentMethod(PaymentTypeView.BLIK, fragment.defaultPrefs)
                    fragment.updateNextButton()
                }
            }
            // A new GooglePayService is created on each ONLINE update and stored on the fragment
            // before the adapter and the readiness check below use it.
            fragment.googlePayService = GooglePayService(fragment.activity)
            fragment.payUWidget.setPaymentMethodsAdapter(GooglePayAdapter(fragment.googlePayService))
            fragment.payUWidget.paymentMethod.observe(fragment.viewLifecycleOwner, PayUMethodObserver(this))

            fragment.googlePayService.isReadyToPay(GooglePayVerificationCallback(this))
            fragment.googlePay.setOnClickListener(GooglePayClickListener(this))
        }
    }
}
