/*
 * Retrofit interface for the address endpoints: listing cities, adding, updating and deleting
 * addresses, searching, geocoding and choosing the default address. Calls return RxJava Single or
 * Flowable, so no request is sent until something subscribes.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AddressService {
    @GET("v1/address/cities/")
    fun getCities(): Single<CitiesResponse>

    @POST("v1/address")
    fun addNewAddress(@Body address: ApiAddress): Flowable<SuccessResponse>

    @PUT("v1/address")
    fun updateAddress(@Body address: ApiAddress): Flowable<SuccessResponse>

    /**
     * The whole search text goes into one path segment, and Retrofit URL-encodes it, so spaces and
     * slashes do not split the path.
     */
    @GET("v1/address/single-string/{value}")
    fun getStreets(@Path("value") query: String): Flowable<AddressesResponse>

    @GET("v1/address/")
    fun correctAddress(
        @Query("city") city: String,
        @Query("street") street: String,
        @Query("houseNumber") houseNumber: String
    ): Flowable<AddressesResponse>


    @DELETE("v1/address/{id}")
    fun deleteAddress(@Path("id") id: Int): Flowable<SuccessResponse>

    @GET("v2/address/cities/")
    fun getAllActiveCities(): Flowable<CitiesExtendedResponse>

    /**
     * Longitude comes before latitude in the path, so swapping the arguments queries a different
     * point.
     */
    @GET("v2/address/{lng}/{lat}")
    fun geoCode(
        @Path("lng") longitude: Double,
        @Path("lat") latitude: Double
    ): Flowable<AddressesResponse>

    /**
     * outputSchema defaults to "basic", so callers usually pass only the query text.
     */
    @GET("v2/GIS/suggest/address")
    fun getSuggestedAddresses(
        @Query("query") query: String,
        @Query("outputSchema") outputSchema: String = "basic"
    ): Flowable<List<ApiAddress>>

    @POST("v1/address/set-default")
    fun setDefaultAddress(
        @Body body: AddressDefault
    ): Flowable<RightResponse>
}
