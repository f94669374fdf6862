/*
 * Validates an email, then asks LoginRepository to restore the password and reports the outcome
 * through two LiveData values that the fragment observes. An invalid email sets errorMessage at
 * once and never reaches the repository. A successful response sets restoreResponse to true. A
 * failed one has its error body parsed as BaseErrorResponse to find a message to show.
 */
package pl.evtario.pizzahut.ui.login

import android.app.Application
import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BaseErrorResponse
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.util.SingleLiveEvent

class RestorePasswordViewModel(
    val app: Application,
    val loginRepository: LoginRepository
) : AndroidViewModel(app) {

    var errorMessage: MutableLiveData<String> = SingleLiveEvent()

    val restoreResponse = SingleLiveEvent<Boolean>()

    fun restorePassword(email: String) {

        if (isValidEmail(email)) {
            loginRepository.restorePassword(email).subscribe {
                if (it.isSuccessful) {
                    restoreResponse.value = true
                } else {
                    try {
                        // Takes only the first field error; a missing body or an empty list
                        // falls back to the generic network message.
                        errorMessage.value = it.errorBody()?.charStream()
                            ?.let { reader -> Gson().fromJson(reader, BaseErrorResponse::class.java) }
                            ?.fieldErrors?.firstOrNull()?.message
                            ?: app.getString(R.string.error_network)
                    } catch (e: JsonParseException) {
                        // Malformed JSON in the error body ends here and shows the same generic
                        // text as a body with no field errors.
                        errorMessage.value = app.getString(R.string.error_network)
                    }
                }
            }
        } else {
            errorMessage.value = app.getString(R.string.email_incorrect)
        }
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
