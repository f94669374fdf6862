/*
 * Runs the mail login and turns the repository's Lce emissions into three LiveData values for the
 * screen: a loading flag, error text and a success event. An accepted login with a response body
 * starts a second request for the user profile. That profile's details are stored in the session
 * and restaurant repositories before success is signalled. A response with no body has its error
 * body parsed as BaseErrorResponse and shows the first field error's message. When that parse
 * fails, the generic network error string is shown instead.
 */
package pl.evtario.pizzahut.ui.login

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonParseException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BaseErrorResponse
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.api.LoginMailBody
import pl.evtario.pizzahut.api.LoginMailResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.util.SingleLiveEvent

import retrofit2.Response

import timber.log.Timber

class LoginByMailViewModel(
    val app: Application,
    val loginRepository: LoginRepository,
    val restaurantRepository: RestaurantRepository,
    val sessionRepository: SessionRepository,
    val userProfileRepository: UserProfileRepository
) :
    AndroidViewModel(app) {
    /**
     * Latest text for the error banner, set both from repository errors and from the error-body
     * fallbacks below.
     */
    var errorMessage = MutableLiveData<String>()
    val loginSuccess = SingleLiveEvent<Boolean>()
    val isLoading = MutableLiveData<Boolean>()

    fun loginByMail(userData: LoginMailBody) {

        // Set before subscribing so the overlay appears even before the first emission arrives.
        isLoading.value = true

        // LiveData.value must be set on the main thread, so this callback relies on the repository
        // emitting there.
        loginRepository.loginByMail(userData).subscribe(fun(lce: Lce<Response<LoginMailResponse>>) {
            when {
                lce.isLoading -> isLoading.value = true
                lce.isError -> {
                    isLoading.value = false
                    val error = lce.requireError
                    // Field-level errors with at least one entry show the exception's message; any
                    // other error shows its string form.
                    if (error is LceFieldsException && !error.fieldErrors.isEmpty()) {
                        errorMessage.value = error.message
                        Timber.e("ERROR 1")
                    } else {
                        errorMessage.value = error.string
                        Timber.e("ERROR 2")
                    }
                }
                else -> {
                    isLoading.value = false
                    // Retrofit gives a null body for non-2xx responses, so a non-null body marks
                    // an accepted login.
                    if (lce.data?.body() != null) {
                        // The profile is fetched on the io scheduler and delivered on the main
                        // thread so the LiveData setters below are allowed.
                        userProfileRepository.getUserProfile().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe { userProfile ->
                                if (userProfile != null) {
                                    // The session gets the first name as fullName, plus the phone
                                    // number and email address.
                                    sessionRepository.setDisplayableData(
                                        fullName = userProfile.firstName,
                                        phoneNumber = userProfile.phoneNo,
                                        emailAddress = userProfile.emailAddress
                                    )
                                    restaurantRepository.setAgreements(userProfile.agreements)
                                    // Success is signalled only after both repositories have been
                                    // updated.
                                    loginSuccess.value = true
                                    Timber.e("NO ERROR 1")
                                    // Leaves just the subscribe lambda, not loginByMail.
                                    return@subscribe
                                } else {
                                    Timber.e("ERROR 3")
                                    // The loading flag was already cleared above, so only the
                                    // banner changes here.
                                    errorMessage.value = app.getString(R.string.error_network)
                                }
                            } ?: try {
                            errorMessage.value =
                                Gson().fromJson(
                                    lce.data?.errorBody()?.charStream(),
                                    BaseErrorResponse::class.java
                                ).fieldErrors[0].message
                            Timber.e("ERROR 4" + errorMessage.value)
                        } catch (e: JsonParseException) {
                            Timber.e("ERROR 5")
                            errorMessage.value = app.getString(R.string.error_network)
                        }
                    } else {
                        // If the error body is missing, unreadable or not JSON, or fieldErrors is
                        // empty, a RuntimeException is thrown. For example, an error body of
                        // {"fieldErrors":[]} fails at index 0.
                        try {
                            errorMessage.value =
                                Gson().fromJson(
                                    lce.data?.errorBody()?.charStream(),
                                    BaseErrorResponse::class.java
                                ).fieldErrors[0].message
                            Timber.e("ERROR 4" + errorMessage.value)
                        } catch (e: RuntimeException) {
                            Timber.e("ERROR 5")
                            // The generic network message replaces any partly parsed result.
                            errorMessage.value = app.getString(R.string.error_network)
                        }
                    }
                }
            }
        })
    }
}
