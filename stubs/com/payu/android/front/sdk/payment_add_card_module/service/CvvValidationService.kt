// Stand-in for the payment provider SDK's CVV check: asks the user for the card's CVV and sends it to the payment's link.
package com.payu.android.front.sdk.payment_add_card_module.service

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object CvvValidationService {

    private val client by lazy { OkHttpClient() }

    /**
     * Shows a CVV prompt. Cancelling reports CANCEL_PAYMENT; a CVV is posted (form field "cvv") to
     * the details' link, and the payment server's answer decides: SUCCESS for a 2xx reply,
     * PAYMENT_ERROR otherwise. The listener is called on the main thread.
     */
    @JvmStatic
    fun validateCvv(activity: Activity, details: AuthorizationDetails, listener: CvvValidationListener) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = "CVV"
        }
        AlertDialog.Builder(activity)
            .setTitle("CVV")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> send(input.text.toString(), details, listener) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT) }
            .setOnCancelListener { listener.onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT) }
            .show()
    }

    private fun send(cvv: String, details: AuthorizationDetails, listener: CvvValidationListener) {
        val main = Handler(Looper.getMainLooper())
        val link = details.link
        if (cvv.isEmpty() || link == null) {
            listener.onValidationCompleted(CvvPaymentStatus.PAYMENT_ERROR)
            return
        }
        val request = Request.Builder().url(link).post(FormBody.Builder().add("cvv", cvv).build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onValidationCompleted(CvvPaymentStatus.PAYMENT_ERROR) }
            }

            override fun onResponse(call: Call, response: Response) {
                val status = response.use { if (it.isSuccessful) CvvPaymentStatus.SUCCESS else CvvPaymentStatus.PAYMENT_ERROR }
                main.post { listener.onValidationCompleted(status) }
            }
        })
    }
}
