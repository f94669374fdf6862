// Stand-in for the payment provider SDK's listener that receives the merchant's POS id.
package com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener

interface PosIdListener {
    fun onPosId(posId: String)
}
