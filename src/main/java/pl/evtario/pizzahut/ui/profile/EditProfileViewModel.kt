/*
 * Backs the profile edit screen: it reads and updates the user's profile, password, phone and
 * account through the repositories, and turns or mirrors picked avatar bitmaps to match their EXIF
 * orientation. Profile, save and password calls are wrapped by lce and returned as Flowables for
 * the screen to subscribe to. Avatar progress is pushed into a BehaviorSubject that the screen
 * watches as one-off events. Name and phone are read from and written to the session repository;
 * this class keeps no copy of them.
 */
package pl.evtario.pizzahut.ui.profile

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

import androidx.lifecycle.ViewModel

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.IOException

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.ChangePasswordBody
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.FieldsError
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.api.PhoneCodeResponse
import pl.evtario.pizzahut.api.SimpleResponse
import pl.evtario.pizzahut.api.UpdateUserProfileResponse
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.util.getString

import retrofit2.Response

import timber.log.Timber

class EditProfileViewModel(
    private val sessionRepository: SessionRepository,
    val orderRepository: OrderRepository,
    val userProfileRepository: UserProfileRepository,
    val restaurantRepository: RestaurantRepository,
    private val loginRepository: LoginRepository
) : ViewModel() {

    /**
     * Holds the latest avatar state and replays it to each new subscriber. It starts at NONE,
     * which the event stream filters out, so nothing is emitted until a real state is pushed.
     */
    private val choseAvatarState = BehaviorSubject.createDefault(ChoseAvatarState(ChoseAvatarStateEnum.NONE))

    // Emits each non-NONE state once, then resets the subject back to NONE
    val choseAvatarStateSingleEvent: Observable<ChoseAvatarState> = choseAvatarState.filter { it.choseAvatarStateEnum != ChoseAvatarStateEnum.NONE }.doOnNext { choseAvatarState.onNext(ChoseAvatarState(ChoseAvatarStateEnum.NONE)) }

    /**
     * This is a getter, so each read builds a fresh chain and a fresh repository call. The work
     * runs on the io scheduler and results arrive on the main thread, ready for UI updates.
     */
    val profile: Flowable<Lce<UserProfile>> get() = lce(
        userProfileRepository.getUserProfile()
    )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())


    fun logout() {
        sessionRepository.logout()

        // Runs after the session is cleared. The ?. skips this step when there is no basket, and
        // only the take-away pass is blanked.
        restaurantRepository.orderBasket.value?.takeAwayPass = ""
    }

     /**
      * Setting writes straight through to the session repository, and getting reads it back from
      * there.
      */
     var userName: String
        set(_userName) {
            sessionRepository.name  = _userName
        }
        get() = sessionRepository.name

    val userPhoneNumber: String
        get() = sessionRepository.phone

    val userProfileCached: UserProfile?
        get() = userProfileRepository.userProfileCached

    fun updateUserProfile(): Flowable<Lce<UserProfile>> {
        // Logs at error level on each call, then builds the same chain as profile.
        Timber.e("UPDATE USER PROFILE")
        return lce(
            userProfileRepository.getUserProfile()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveProfile(userProfile: UserProfile): Flowable<Lce<Response<UpdateUserProfileResponse>>> {
        // No schedulers are set here, so any thread switching is left to the repository or the
        // caller.
        return lce(userProfileRepository.updateMailRegisteredUserProfile(userProfile))
    }

    private fun validate(name: String): Flowable<Boolean> {
        // Nothing runs until subscription. An empty name makes the Flowable fail with a field
        // error for "name" carrying the invalid_name text; any other name emits true.
        return Flowable.fromCallable {
            if (name.isEmpty()) {
                throw LceFieldsException(ErrorType.UNKNOWN, listOf(FieldsError("name", null, getString(R.string.invalid_name))), null)
            }
            true
        }
    }

    enum class ChoseAvatarStateEnum {
        NONE, LOADING, ERROR, AVATAR_UPLOADED
    }

    /**
     * Both extras default to null, so a state can be built from the enum alone, as the NONE reset
     * does.
     */
    data class ChoseAvatarState(val choseAvatarStateEnum: ChoseAvatarStateEnum, val errorMsg: String? = null, val bitmap: Bitmap? = null)

    @Throws(IOException::class)
    fun modifyOrientation(bitmap: Bitmap, image_absolute_path: String): Bitmap {
        val ei = ExifInterface(image_absolute_path)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                // A 90 tag on a 400x300 bitmap yields a 300x400 bitmap turned clockwise.
                rotate(bitmap, 90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotate(bitmap, 180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotate(bitmap, 270f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                flip(bitmap, true, false)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                flip(bitmap, false, true)
            }
            else -> {
                bitmap
            }
        }
    }

    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // createBitmap shifts the turned image back into view, so width and height swap for 90 and
        // 270. Filtering smooths the resampled pixels.
        val bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return bmRotated
    }

    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix()
        // A -1 scale on one axis mirrors across that axis, and the size stays the same.
        matrix.preScale((if (horizontal) -1f else 1f).toFloat(), (if (vertical) -1f else 1f).toFloat())
        val bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return bmRotated
    }

    private fun absolutePath(path: String?): String? {
        return when (path?.startsWith("file")) {
            true -> {
                path
            }
            false -> {
                "file:///$path"
            }
            else -> {
                ""
            }
        }
    }

    fun changePassword(currentPassword: String, newPassword: String, newPasswordRe: String): Flowable<Lce<UpdateUserProfileResponse>> {
        // The three strings go into one body unchanged. Nothing here checks that the new password
        // matches its repeat.
        return lce(userProfileRepository.changePassword(ChangePasswordBody(currentPassword, newPassword, newPasswordRe)))
    }

    /**
     * Returns the raw Response with no lce wrapping or schedulers, so the caller reads the status
     * itself.
     */
    fun deleteUserAccount(): Flowable<Response<SimpleResponse>> = userProfileRepository.deleteUserAccount()

    fun confirmChangePhone(name: String, code: String, agreements: Agreements): Flowable<Response<PhoneCodeResponse>> {
        // Delegates to the login repository rather than the profile one, and likewise returns the
        // raw Response.
        return loginRepository.changePhone(name, code, agreements)
    }
}
