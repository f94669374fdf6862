/*
 * Wraps the LoginService calls for mail registration, phone confirmation, password restore, mail
 * and phone login, and SMS-code requests. Every request is subscribed on the IO scheduler and
 * observed on the Android main thread. Because each map step comes after observeOn, the side
 * effects inside map run on the main thread, and only when a value is emitted. Those side effects
 * are saving tokens to SessionRepository and updating QuamerioWrapper. The three SMS-code methods
 * attach the first hash from AppSignatureHelper and reduce the response to an SmsCodeStatus.
 */
package pl.evtario.pizzahut.repository

import android.app.Application
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.ChangePhoneBody
import pl.evtario.pizzahut.api.ConfirmPhoneBySmsBody
import pl.evtario.pizzahut.api.LoginBody
import pl.evtario.pizzahut.api.LoginMailBody
import pl.evtario.pizzahut.api.LoginMailResponse
import pl.evtario.pizzahut.api.LoginService
import pl.evtario.pizzahut.api.PhoneCodeMailRequestBody
import pl.evtario.pizzahut.api.PhoneCodeRequestBody
import pl.evtario.pizzahut.api.PhoneCodeResponse
import pl.evtario.pizzahut.api.RegisterByResponse
import pl.evtario.pizzahut.api.RegisterRequestBody
import pl.evtario.pizzahut.api.SimpleResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.util.AppSignatureHelper
import retrofit2.Response

class LoginRepository(
        private val app: Application,
        private val loginService: LoginService,
        private val sessionRepository: SessionRepository,
        private val analyticsHelper: AnalyticsHelper) {

    fun registerByMail(userData: RegisterRequestBody): Flowable<RegisterByResponse> {
        // This writes into the caller's own RequestBody object, so the continue URL from resources
        // replaces any value the caller had set before the request is built.
        userData.continueUrl = app.getString(R.string.REGISTER_CONTINUE_URL)
        return loginService.registerByMail(userData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun confirmPhoneBySms(email: String, code: String): Flowable<SimpleResponse> {
        return loginService.confirmPhoneBySms(ConfirmPhoneBySmsBody(email, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun restorePassword(email: String): Flowable<Response<SimpleResponse>> {
        // The raw Retrofit Response is returned, so the caller reads the HTTP status and body
        // itself.
        return loginService.restorePassword(email, app.getString(R.string.RESTORE_PASSWORD_CONTINUE_URL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The result is wrapped by lce() before scheduling, and map then passes every Lce item through
     * unchanged.
     */
    fun loginByMail(userData: LoginMailBody): Flowable<Lce<Response<LoginMailResponse>>> {
        return loginService.loginByMail(userData)
                .lce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Nothing is stored if data is null, if body() is null (as Retrofit gives for
                    // non-2xx responses) or if the token is null.
                    it.data?.body()?.token?.let {
                        sessionRepository.setToken(it)
                    }
                    it
                }
    }

    fun getSmsCode(phoneNumber: String, agreements: Agreements): Flowable<SmsCodeStatus> {
        // A new helper is built from the Application on every call, and its first hash goes into
        // the request body with the number and agreements.
        val appSignatureHelper = AppSignatureHelper(app)
        val code = appSignatureHelper.getFirstAppHash()
        return loginService.sendSmsCode(PhoneCodeRequestBody(phoneNumber, code, agreements))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Only isSuccess decides the status. A failing request still reaches
                    // subscribers as onError and is not mapped to STATUS_NOT_SENT.
                    if(it.isSuccess)
                        SmsCodeStatus.STATUS_SENT
                    else
                        SmsCodeStatus.STATUS_NOT_SENT
                }
    }

    /**
     * This is the same as getSmsCode except for the sendSmsCodeChange endpoint.
     */
    fun getSmsCodeChange(phoneNumber: String, agreements: Agreements): Flowable<SmsCodeStatus> {
        val appSignatureHelper = AppSignatureHelper(app)
        val code = appSignatureHelper.getFirstAppHash()
        return loginService.sendSmsCodeChange(PhoneCodeRequestBody(phoneNumber, code, agreements))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if(it.isSuccess)
                        SmsCodeStatus.STATUS_SENT
                    else
                        SmsCodeStatus.STATUS_NOT_SENT
                }
    }

    /**
     * This is the same flow, but the email also goes into the request body.
     */
    fun getSmsCodeMail(phoneNumber: String, email: String, agreements: Agreements): Flowable<SmsCodeStatus> {
        val appSignatureHelper = AppSignatureHelper(app)
        val code = appSignatureHelper.getFirstAppHash()
        return loginService.sendSmsCodeMail(PhoneCodeMailRequestBody(phoneNumber, email, code, agreements))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if(it.isSuccess)
                        SmsCodeStatus.STATUS_SENT
                    else
                        SmsCodeStatus.STATUS_NOT_SENT
                }
    }

    fun login(name: String, phoneNumber: String, smsCode: String, agreements: Agreements): Flowable<Boolean> {
        // This analytics event fires as soon as login is called, before the request is subscribed
        // or succeeds.
        analyticsHelper.finalisationRegistration()
        return loginService.login(LoginBody(phoneNumber, smsCode, agreements))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The user data and token are saved only when a response is emitted. The
                    // result is always true, so failures reach the caller only as onError.
                    QuamerioWrapper.userPhone(phoneNumber)
                    QuamerioWrapper.userEditFirstNameCustomValue(name, "login_status", true)
                    sessionRepository.setToken(it.token)
                    true
                }
    }


    fun changePhone(name: String, smsCode: String, agreements: Agreements): Flowable<Response<PhoneCodeResponse>> {
        return loginService.changePhone(ChangePhoneBody(smsCode, agreements))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The unbraced if guards only the next statement, so the response is returned
                    // unchanged whether or not it was successful.
                    if(it.isSuccessful)
                    QuamerioWrapper.userEditFirstName(name)

                    it
                }
    }
}
