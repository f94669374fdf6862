/*
 * Turns a failed network call's Throwable into an LceException carrying an ErrorType. For a
 * Retrofit HttpException it reads the error body as JSON into ErrorResponse, and parseCode picks a
 * type from the first field error it recognises. An IOException becomes IO_EXCEPTION. Any other
 * Throwable, or any exception thrown while parsing, becomes UNKNOWN.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException

class ErrorParser(private val objectMapper: ObjectMapper) {

    fun parseError(t: Throwable, url: String): LceException {
        Timber.e("error for url: $url")
        try {
            if (t is HttpException) {
                Timber.e("we have HttpException")
                t.response()?.errorBody()?.let { responseBody ->
                    Timber.e("error body is not null")
                    // The use block closes the reader after reading, so the body stream is
                    // consumed here.
                    val json = responseBody.byteStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
                    Timber.e("error json: $json")
                    val errorResponse = objectMapper.readValue(json, ErrorResponse::class.java)
                    Timber.e("error parsed: $errorResponse")

                    var errorType: ErrorType? = null
                    // The first field error that parseCode recognises wins and later ones are
                    // skipped; fields [unknown code, error.smscode] yield SMS_CODE.
                    for (field in errorResponse.fieldErrors) {
                        errorType = parseCode(field)
                        if (errorType != null) {
                            Timber.d("parsed code: $responseBody")
                            break
                        }
                    }

                    // A recognised code takes priority; otherwise all field errors go out together
                    // as LceFieldsException with FIELDS_ERRORS, and an empty list falls back to
                    // UNKNOWN.
                    return when {
                        errorType != null -> LceException(errorType!!, t)
                        errorResponse.fieldErrors.isNotEmpty() -> LceFieldsException(ErrorType.FIELDS_ERRORS, errorResponse.fieldErrors, t)
                        else -> LceException(ErrorType.UNKNOWN, t)
                    }.also {
                        Timber.e(it)
                    }
                } ?: Timber.e("error body is null")
            } else if (t is IOException) {
                Timber.e("io exception error")
                return LceException(ErrorType.IO_EXCEPTION, t)
            }

        } catch (e: Exception) {
            Timber.e("got unknown exception when parsing error")
            Timber.e(e)
            return LceException(ErrorType.UNKNOWN, t)
        }
        // Reached when the error body is null or the Throwable is neither an HttpException nor an
        // IOException.
        Timber.e("we don't know what exception we got return unknown")
        Timber.e(t)
        return LceException(ErrorType.UNKNOWN, t)
    }

    /**
     * A known code maps directly; a null or unknown code still maps to RESTAURANT_INVALID_ID when
     * the field is restaurantId, otherwise null.
     */
    private fun parseCode(fieldError: FieldsError): ErrorType? = when {
        fieldError.code != null -> {
            when (fieldError.code) {
                "error.number" -> ErrorType.PHONE_NUMBER
                "error.smscode" -> ErrorType.SMS_CODE
                "error.user.notFound" -> ErrorType.USER_NOT_FOUND
                "error.user.ambiguous" -> ErrorType.USER_AMBIGUOUS
                "promoCodeResponseDTO.publicCode.invalid" -> ErrorType.INVALID_PROMO_CODE
                else -> if (fieldError.field == "restaurantId") ErrorType.RESTAURANT_INVALID_ID else null
            }
        }
        fieldError.field == "restaurantId" -> ErrorType.RESTAURANT_INVALID_ID
        else -> null
    }
}
