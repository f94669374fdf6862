/*
 * Retrofit calls that create, update and delete invoices; each returns a Flowable of
 * RightResponse.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface InvoicesService {
    @POST("v1/invoice/")
    fun postInvoice(@Body invoice: Invoice) : Flowable<RightResponse>

    @PUT("v1/invoice/")
    fun updateInvoice(@Body invoice: Invoice) : Flowable<RightResponse>

    /**
     * The id fills the {id} segment of the path.
     */
    @DELETE("v1/invoice/{id}")
    fun deleteInvoice(@Path("id")id : Int): Flowable<RightResponse>
}
