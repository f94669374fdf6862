/*
 * Backs guest login. validate either emits the first error message found or saves the guest and
 * emits LOGGED_IN. Both events go through BehaviorSubjects whose public streams reset them after
 * each emission. Profile data is fetched on IO and delivered on the main thread.
 */
package pl.evtario.pizzahut.ui.login

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.OrderBasketSubmit
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository

class LogInAsGuestViewModel(
    val restaurantRepository: RestaurantRepository,
    val sessionRepository: SessionRepository,
    val userProfileRepository: UserProfileRepository,
    val app: Application
) : AndroidViewModel(app) {

    enum class Action {
        NONE,
        DO_LOGIN,
        USER_AMBIGUOUS,
        LOGGED_IN
    }

    private val isLoading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    fun isLoading(): BehaviorSubject<Boolean> = isLoading

    private var action: BehaviorSubject<Action> = BehaviorSubject.createDefault(Action.NONE)
    /**
     * Dropping NONE and writing NONE back after each emission makes an action reach subscribers
     * once, and a later subscriber only gets the filtered-out NONE.
     */
    var actionSingleEvent: Observable<Action> = action.filter { it != Action.NONE }.doOnNext { action.onNext(Action.NONE) }

    private var errorMessage: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Uses the same one-shot scheme, with the empty message as the reset value.
     */
    var errorMessageSingleEvent: Observable<String> = errorMessage.filter { it.isNotEmpty() }.doOnNext { errorMessage.onNext("") }


    fun isLoggedInByMail() = sessionRepository.isLoggedInByMail()

    /**
     * Each read builds a new stream from the repository and wraps it with lce().
     */
    val userData: Flowable<Lce<UserProfile>> get() =
        userProfileRepository.getUserProfile()
            .lce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Checks run in this order and stop at the first failure, so an empty name and an empty email
     * report only name_error.
     */
    fun validate(name: String, telNo: String, email: String, agreements: Agreements) {
        if (name.isEmpty()) {
            errorMessage.onNext(app.getString(R.string.name_error))
        } else if (email.isEmpty()) {
            errorMessage.onNext(app.getString(R.string.email_error))
        } else if (telNo.isEmpty()) {
            errorMessage.onNext(app.getString(R.string.tel_no_empty))
        } else if (!agreements.acceptTerms) {
            errorMessage.onNext(app.getString(R.string.error_terms))
        } else if (!isPhoneNumber(telNo)) {
            errorMessage.onNext(app.getString(R.string.tel_no_error))
        } else {
            restaurantRepository.saveGuest(name, telNo, email, agreements)
            action.onNext(Action.LOGGED_IN)
        }
    }

    private fun isPhoneNumber(phoneNo: String): Boolean {
        // Collapses each whitespace run into one space, so "600  123 456" is counted as 11
        // characters for the 9..16 range.
        val noSpaces = phoneNo.replace("\\s+".toRegex(), " ")
        val length = noSpaces.length
        // Accepts leading pluses, an optional bracketed group of 1-4 digits, then digits, dashes,
        // whitespace, dots or slashes.
        return length in 9..16 && "^[+]*[(]{0,1}[0-9]{1,4}[)]{0,1}[-\\s\\./0-9]*$".toRegex()
            .matches(noSpaces)
    }

    var takeawayName: String?
        get() {
            // Gives takeAwayPass only for TAKEAWAY or TAKEOUT delivery and null otherwise. This
            // requires the basket value to be an OrderBasketSubmit.
            return if ((restaurantRepository.orderBasket.value as OrderBasketSubmit).deliveryType == DeliveryType.TAKEAWAY
                || (restaurantRepository.orderBasket.value as OrderBasketSubmit).deliveryType == DeliveryType.TAKEOUT
            )
                (restaurantRepository.orderBasket.value as OrderBasketSubmit).takeAwayPass
            else
                null
        }
        set(value) {}

}
