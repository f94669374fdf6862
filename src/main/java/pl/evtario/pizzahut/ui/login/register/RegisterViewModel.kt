/*
 * Handles registration by email, with an optional phone confirmation by SMS code. registerByMail
 * stores the email and reports through the loading, error, success and needed-confirmation events,
 * and confirmSms later sends that stored email with a code. An incoming SMS goes through
 * smsReceiver into receivedSms, which pushes the parsed code on fillCode. startSmsReceiving hands
 * the receiver to readSmsWrapper, whose callback sets the flag that onDestroyView checks.
 */
package pl.evtario.pizzahut.ui.login.register

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.subjects.BehaviorSubject
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.RegisterRequestBody
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.util.ReadSmsWrapper
import pl.evtario.pizzahut.util.SingleLiveEvent
import pl.evtario.pizzahut.util.SmsBroadcastReceiver
import timber.log.Timber

class RegisterViewModel(
    app: Application,
    val loginRepository: LoginRepository,
    val restaurantRepository: RestaurantRepository
) : AndroidViewModel(app) {

    /**
     * Set only by readSmsWrapper's registration callback and cleared after unregistering.
     */
    private var wasSmsReceiverRegistered = false

    var errorMessage = SingleLiveEvent<String>()
    var isRegisterSuccess = SingleLiveEvent<Boolean>()
    var neededPhoneConfirmation = SingleLiveEvent<Boolean>()
    var isLoading = MutableLiveData<Boolean>()

    /**
     * Filled by registerByMail and reused by confirmSms, so registration must run first.
     */
    var email = ""

    /**
     * Read once when the view model is built, not on each access.
     */
    val getGuestData : RestaurantRepository.Guest? = restaurantRepository.currentGuestData

    /**
     * Being a BehaviorSubject, it hands the latest code to a subscriber that arrives after the
     * SMS.
     */
    val fillCode = BehaviorSubject.create<String>()

    val smsReceiver = object : SmsBroadcastReceiver() {
        override fun onTextReceived(smsBody: String) {
            Timber.d("received sms: $smsBody")
            receivedSms(smsBody)
        }
    }

    val readSmsWrapper = object : ReadSmsWrapper() {
        override fun onSmsReceiverRegistered() {
            wasSmsReceiverRegistered = true
        }
    }

    fun confirmSms(code: String) {
        // A result that is missing or unsuccessful goes to the error branch, which posts the error
        // text and ends loading.
        loginRepository.confirmPhoneBySms(email, code).lce().subscribe { lce ->
            if (lce.isLoading) {
                isLoading.value = true
            } else {
                if (lce.data != null && lce.data.isSuccess) {
                    isLoading.value = false
                    isRegisterSuccess.value = lce.data.isSuccess
                } else {
                    errorMessage.value = lce.requireError.string
                    isLoading.value = false
                }
            }
        }
    }

    fun registerByMail(userData: RegisterRequestBody) {
        email = userData.email
        loginRepository.registerByMail(userData).lce().subscribe { lce ->
            if (lce.isLoading) {
                isLoading.value = true
            } else {
                if (lce.data != null && lce.data.isSuccess) {
                    // Success is not posted here; in this case isRegisterSuccess is set later by
                    // confirmSms.
                    if (lce.data.neededPhoneConfirmation) {
                        neededPhoneConfirmation.value = true
                    } else {
                        isRegisterSuccess.value = lce.data.isSuccess
                        QuamerioWrapper.userPhone(userData.phoneNo)
                    }
                    isLoading.value = false
                } else {
                    errorMessage.value = lce.requireError.string
                    isLoading.value = false
                }
            }
        }
    }

    // Takes the code that follows the colon on the first line of the SMS
    fun receivedSms(smsBody: String) {
        // The greedy ".*:" takes the text after the last colon on a line that has a newline after
        // it. For example, "Code: 4821\nThanks" yields "4821". A body with no line break never
        // matches.
        Regex(".*:\\s*(.+)\n.*").find(smsBody)?.groups?.get(1)?.value?.let { code ->
            Timber.d("sms matches body regex: $code")
            fillCode.onNext(code)
        }
    }

    fun startSmsReceiving(activity: FragmentActivity) {
        readSmsWrapper.start(activity, smsReceiver)
    }

    fun onDestroyView(activity: FragmentActivity) {
        // Android throws when unregistering a receiver that isn't registered, so the flag guards
        // the call.
        if (wasSmsReceiverRegistered) {
            activity.unregisterReceiver(smsReceiver)
            wasSmsReceiverRegistered = false
        }
    }
}
