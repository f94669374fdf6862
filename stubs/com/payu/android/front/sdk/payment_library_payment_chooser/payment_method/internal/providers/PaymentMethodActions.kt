// Stand-in for the payment provider SDK's method provider: the app supplies payment methods and its POS id.
package com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.internal.providers

import android.content.Context
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PaymentMethodsCallback
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PosIdListener
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod

abstract class PaymentMethodActions(protected val context: Context) {

    abstract fun providePaymentMethods(callback: PaymentMethodsCallback)

    abstract fun providePosId(posIdListener: PosIdListener)

    abstract fun onPaymentMethodRemoved(paymentMethod: PaymentMethod)
}
