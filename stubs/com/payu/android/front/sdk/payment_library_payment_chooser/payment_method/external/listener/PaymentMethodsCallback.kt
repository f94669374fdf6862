// Stand-in for the payment provider SDK's callback that receives the payment methods to offer.
package com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener

import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod

interface PaymentMethodsCallback {
    fun onFetched(methods: List<PaymentMethod>)
}
