/*
 * A plain enum without fields or methods; each constant stands for one screen state.
 */
package pl.evtario.pizzahut.ui.order

/**
 * The order status as the status screen shows it: four progress steps, or one of two errors that
 * end the tracking.
 */
enum class ViewOrderStatus {
    STEP1,
    STEP2,
    STEP3,
    STEP4,
    ERROR,
    PAYMENT_ERROR
}
