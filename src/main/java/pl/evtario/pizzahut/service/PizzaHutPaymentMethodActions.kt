/*
 * Supplies the PayU payment chooser with saved card tokens, pay-by-link methods and the merchant
 * POS id, each fetched through an asynchronous Retrofit call on the injected PayuService.
 * providePaymentMethods and providePosId each enqueue one request and answer the chooser only
 * through the callback or listener it passed in, and only when a response body arrives. A failed
 * request or an empty body is at most logged, so in those cases the chooser is never answered.
 */
package pl.evtario.pizzahut.service

import android.content.Context

import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PaymentMethodsCallback
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PosIdListener
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.internal.providers.PaymentMethodActions
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethodCreator

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

import pl.evtario.pizzahut.api.MerchantPosIdResponse
import pl.evtario.pizzahut.api.PaymentMethodsResponse
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class PizzaHutPaymentMethodActions(context: Context) : PaymentMethodActions(context), KoinComponent {

    /**
     * Koin resolves these lazily on first access, so Koin must be started before either provide
     * method runs.
     */
    val payuService: PayuService by inject()
    val addressRepository: AddressRepository by inject()
    val restaurantRepository: RestaurantRepository by inject()


    override fun providePaymentMethods(callback: PaymentMethodsCallback) {

        // Retrofit calls onResponse for any HTTP reply, including error codes; body() is then
        // null, the let block is skipped and onFetched is never called.
        payuService.getPaymentMethods()
            .enqueue(object : Callback<PaymentMethodsResponse> {
                override fun onFailure(call: Call<PaymentMethodsResponse>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(
                    call: Call<PaymentMethodsResponse>,
                    response: Response<PaymentMethodsResponse>
                ) {
                    val paymentMethodsResponse = response.body()
                    paymentMethodsResponse?.let {
                        // Each card token becomes one card PaymentMethod with its fields copied
                        // one for one.
                        val cards = it.cardTokens.map {
                            // Every card's fields are written to the log at error level before the
                            // card is built.
                            Timber.e(
                                it.brandImageUrl + " " +
                                        it.cardExpirationMonth + " " +
                                        it.cardExpirationYear + " " +
                                        it.cardNumberMasked + " " +
                                        it.cardScheme + " " +
                                        it.preferred + " " +
                                        it.status
                            )
                            PaymentMethodCreator.cardBuilder()
                                .withBrandImageUrl(it.brandImageUrl)
                                .withCardExpirationMonth(it.cardExpirationMonth)
                                .withCardExpirationYear(it.cardExpirationYear)
                                .withCardNumberMasked(it.cardNumberMasked)
                                .withCardScheme(it.cardScheme)
                                .withValue(it.value)
                                .withPreferred(it.preferred)
                                .withStatus(it.status)
                                .build()
                        }

                        // Pay-by-links with an empty name are dropped before mapping, so three
                        // links where one has the name "" yield two methods.
                        val pbl = it.payByLinks.filter { it.name.isNotEmpty() }
                            .map {
                                PaymentMethodCreator.pblBuilder()
                                    .withBrandImageUrl(it.brandImageUrl)
                                    .withName(it.name)
                                    .withValue(it.value)
                                    .withStatus(it.status)
                                    .build()

                            }
                        // The chooser receives one combined list, with all cards first and the
                        // pay-by-links after them.
                        callback.onFetched(cards + pbl)
                    }


                }
            })
    }


    override fun providePosId(posIdListener: PosIdListener) {
        Timber.d("providePosId")
        // The POS id is requested for whichever restaurant id the address repository holds at the
        // moment of the call.
        payuService.getMerchantPosId(addressRepository.currentRestaurantId)
            .enqueue(object : Callback<MerchantPosIdResponse> {

                override fun onResponse(
                    call: Call<MerchantPosIdResponse>,
                    response: Response<MerchantPosIdResponse>
                ) {
                    val merchantPosIdResposne = response.body()
                    merchantPosIdResposne?.let {
                        Timber.d("got posId: ${it.merchantPosId}")
                        // The listener fires only for a non-null body; on failure or an error code
                        // it is never called.
                        posIdListener.onPosId(it.merchantPosId)
                    }
                }

                override fun onFailure(call: Call<MerchantPosIdResponse>, t: Throwable) {
                    Timber.e(t)
                }
            })

    }

    /**
     * Removing a method in the chooser does nothing here, and no request is sent to the service.
     */
    override fun onPaymentMethodRemoved(paymentMethod: PaymentMethod) {


    }
}
