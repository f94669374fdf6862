// Stand-in for the payment provider SDK's authorization details: what a web payment or CVV check opens.
package com.payu.android.front.sdk.payment_library_core_android.events

import java.io.Serializable

class AuthorizationDetails private constructor(
    val authorizationType: PaymentAuthorization?,
    val continueUrl: String?,
    val extOrderId: String?,
    val link: String?
) : Serializable {

    class Builder {
        private var authorizationType: PaymentAuthorization? = null
        private var continueUrl: String? = null
        private var extOrderId: String? = null
        private var link: String? = null

        fun withAuthorizationType(type: PaymentAuthorization) = apply { authorizationType = type }

        fun withContinueUrl(url: String) = apply { continueUrl = url }

        fun withExtOrderId(id: String) = apply { extOrderId = id }

        fun withLink(link: String) = apply { this.link = link }

        fun build() = AuthorizationDetails(authorizationType, continueUrl, extOrderId, link)
    }
}
