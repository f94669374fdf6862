/*
 * Declares the Retrofit GET calls for restaurant lists, details and menus. Each call returns an
 * RxJava Flowable. Where a call takes a DeliveryType, that value fills the path segment after the
 * restaurant or menu part.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path

interface RestaurantService {
    @GET("v1/restaurants/{id}/{delivType}")
    fun getRestaurantById(@Path("id") restaurantId: Int, @Path("delivType") delivery: DeliveryType): Flowable<RestaurantDetailsResponse>

    @GET("v2/restaurants/")
    fun getRestaurants(): Flowable<RestaurantsResponse>

    @GET("v3/restaurants/{id}/menu/{delivType}")
    fun getMenuById(@Path("id") id: Int, @Path("delivType") delivType: DeliveryType): Flowable<RestaurantMenu>

    /**
     * The default-restaurant calls take no id, so the server chooses which restaurant they
     * describe.
     */
    @GET("v1/default-restaurant/details")
    fun getDefaultRestaurant(): Flowable<DefaultRestaurantDetailsResponse>

    @GET("v3/default-restaurant/menu/{delivType}")
    fun getDefaultMenu(@Path("delivType") delivType: DeliveryType): Flowable<RestaurantMenu>

    /**
     * The path puts longitude before latitude, so the arguments must be passed in that order.
     */
    @GET("v1/restaurants/by-coordinates/{lng}/{lat}/{delivType}")
    fun getRestaurantByCoordinate(
            @Path("lng") lng: Double?,
            @Path("lat") lat: Double?,
            @Path("delivType") delivType: DeliveryType): Flowable<RestaurantDetailsResponse>
}
