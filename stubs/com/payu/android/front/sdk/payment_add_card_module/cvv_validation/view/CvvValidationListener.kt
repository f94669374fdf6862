// Stand-in for the payment provider SDK's CVV listener: told how the CVV check ended.
package com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus

interface CvvValidationListener {
    fun onValidationCompleted(cvvPaymentStatus: CvvPaymentStatus)
}
