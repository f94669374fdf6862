package pl.evtario.pizzahut.api

/**
 * A saved payment card from the payment-methods response; value is the card token.
 */
data class CardTokens(val value: String,
                      val brandImageUrl: String,
                      val cardExpirationMonth: Int,
                      val cardExpirationYear: Int,
                      val cardNumberMasked: String,
                      val cardScheme: String,
                      val preferred: Boolean,
                      val status: String)
