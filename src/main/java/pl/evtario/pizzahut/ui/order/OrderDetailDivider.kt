package pl.evtario.pizzahut.ui.order

/**
 * Divider row between the order header and its products.
 */
class OrderDetailDivider
