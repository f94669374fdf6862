/*
 * Declares the Retrofit endpoints for reading, updating and deleting the user's profile, changing
 * its password and uploading an avatar, each returned as an RxJava Flowable that makes the call
 * when subscribed.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface UserService {
    @GET("v2/user/profile")
    fun getUserProfile(): Flowable<UserProfileResponse>


    @PUT("v2/user/profile")
    fun updateUserProfileV2(
            @Body profile: UserProfile
    ): Flowable<RightResponse>


    /**
     * The orderLimit argument is sent as the continueUrl query parameter, and Response keeps the
     * HTTP status and headers for the caller.
     */
    @PUT("v4/user/profile")
    fun updateUserProfileV4(
            @Body profile: UserProfile,
            @Query("continueUrl") orderLimit: String
    ): Flowable<Response<UpdateUserProfileResponse>>

    @POST("v1/user/password-change")
    fun changePassword(
            @Body body: ChangePasswordBody
    ) : Flowable<UpdateUserProfileResponse>


    /**
     * The caller must build the avatar part, including its form field name and media type.
     */
    @Multipart
    @POST("v1/avatar/")
    fun uploadAvatar(
            @Part file: MultipartBody.Part
    ) : Flowable<RightResponse>

    @DELETE("v1/user/delete-account")
    fun deleteUserAccount(
            @Query("continueUrl") orderLimit: String
    )  : Flowable<Response<SimpleResponse>>
}
