/*
 * Loads, caches and updates the user profile through UserService as RxJava Flowables. Every fetch
 * goes through getUserProfile, whose map stores the profile in userProfileCached and publishes it
 * on userProfileSubject. Storing the profile also rewrites the persisted promo-push flag.
 * Subscribing to getUserProfileUpdates starts a fetch itself, so listeners get fresh data without
 * requesting it.
 */
package pl.evtario.pizzahut.repository

import android.app.Application
import android.graphics.Bitmap
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.ChangePasswordBody
import pl.evtario.pizzahut.api.Invoice
import pl.evtario.pizzahut.api.RightResponse
import pl.evtario.pizzahut.api.SimpleResponse
import pl.evtario.pizzahut.api.UpdateUserProfileResponse
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.api.UserService
import pl.evtario.pizzahut.util.Preference
import retrofit2.Response
import timber.log.Timber

class UserProfileRepository(val app: Application, private val userService: UserService) {
    /**
     * Read and written through the Preference delegate under key promoPushEnabled, and false until
     * first written.
     */
    private var promoPushEnabledPreference by Preference(app, "promoPushEnabled", false)

    // Persisted flag, mirrored to the analytics user profile on every change
    var promoPushEnabled: Boolean
        get() = promoPushEnabledPreference
        private set(value) {
            promoPushEnabledPreference = value
            QuamerioWrapper.userEditCustomValue("promo_push_enabled", value)
            Timber.d("Promo push enabled modified: $value")
        }

    var userProfileCached: UserProfile? = null
        /**
         * Before storing, it sets promoPushEnabled from the SMS marketing agreement, so a null
         * profile or missing agreement turns the flag off.
         */
        private set(value) {
            val currentPromoPush = value?.agreements?.acceptMarketingSmsAgreement ?: false
            promoPushEnabled = currentPromoPush
            field = value
        }

    private val userProfileSubject: PublishSubject<UserProfile> = PublishSubject.create<UserProfile>()

    /**
     * PublishSubject replays nothing, so the fetch starts in doOnSubscribe and its result reaches
     * this subscriber via onNext in getUserProfile. Every new subscription triggers another fetch,
     * and LATEST keeps only the newest profile for a slow consumer.
     */
    fun getUserProfileUpdates(): Flowable<UserProfile> = userProfileSubject.doOnSubscribe{
        getUserProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("user profile loaded")
                },{
                    Timber.d("error loading user profile")
                })
    }.toFlowable(BackpressureStrategy.LATEST)

    fun getUserInvoices(): Flowable<List<Invoice>> {
        return getUserProfile().map { it.invoices }
    }

    fun getUserAddresses(): Flowable<List<ApiAddress>> {
        val addressFlowable = getUserProfile().map { it.addresses }
        // toSortedList emits one list after upstream completes. Comparing t2 to t1 puts default
        // addresses first, so [A(false), B(true)] becomes [B, A].
        return addressFlowable.flatMap { Flowable.fromIterable(it) }
                .toSortedList(kotlin.Comparator { t1, t2 ->
                    (t2.isDefault).compareTo(t1.isDefault)
                })
                .toFlowable()
    }

    fun getUserProfile(): Flowable<UserProfile> {
        // This map runs for invoice and address requests too, so those also refresh the cache and
        // notify update subscribers.
        return userService.getUserProfile().map {
            userProfileCached = it.profile
            userProfileSubject.onNext(it.profile)
            it.profile
        }
    }

    fun updateMailRegisteredUserProfile(profile: UserProfile): Flowable<Response<UpdateUserProfileResponse>> {
        return userService.updateUserProfileV4(profile, app.getString(R.string.CHANGE_MAIL_CONTINUE_URL)).map {
            // The flag follows the submitted profile, not the response, and is set only when a
            // response arrives. userProfileCached is left unchanged.
            promoPushEnabled = profile.agreements.acceptMarketingSmsAgreement ?: false
            it
        }
    }

    fun uploadAvatar(bmp: Bitmap): Flowable<RightResponse> {
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, Const.AVATAR_JPG_QUALITY, stream)
        val body = RequestBody.create("image/jpeg".toMediaType(), stream.toByteArray())
        // The JPEG bytes are sent as multipart field "file" with filename avatar.jpg.
        val part = MultipartBody.Part.createFormData("file", "avatar.jpg", body)
        return userService.uploadAvatar(part)
    }

    fun changePassword(newPasswordBody: ChangePasswordBody): Flowable<UpdateUserProfileResponse> {
        return userService.changePassword(newPasswordBody)
    }

    fun deleteUserAccount(): Flowable<Response<SimpleResponse>> {
        return userService.deleteUserAccount(app.getString(R.string.DELETE_ACCOUNT_CONTINUE_URL))
    }
}
