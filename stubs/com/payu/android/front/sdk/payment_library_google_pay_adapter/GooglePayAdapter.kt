// Stand-in for the payment provider SDK's Google Pay adapter: lets the method chooser offer Google Pay.
package com.payu.android.front.sdk.payment_library_google_pay_adapter

import com.payu.android.front.sdk.payment_library_google_pay_module.service.GooglePayService

class GooglePayAdapter(val service: GooglePayService)
