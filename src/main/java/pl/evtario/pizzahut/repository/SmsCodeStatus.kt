/*
 * Three status values for sending an SMS code, including AMBIGOUS_ACCOUNT.
 */
package pl.evtario.pizzahut.repository

enum class SmsCodeStatus {
    STATUS_SENT,
    STATUS_NOT_SENT,
    AMBIGOUS_ACCOUNT
}
