package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

/**
 * Jackson maps unrecognised status strings to UNKNOWN, so parsing does not fail on new values.
 */
enum class OrderStatusEnum {
    GETORDER,
    GETORDER_SYNCERROR,
    COOKING,
    PACKING,
    DELIVERY,
    DELIVERED,
    READY_FOR_PICKUP,
    PICKED_UP,
    PAYMENT_CANCEL,
    SCHEDULED,
    // Fallback for statuses this client does not know
    @JsonEnumDefaultValue
    UNKNOWN
}
