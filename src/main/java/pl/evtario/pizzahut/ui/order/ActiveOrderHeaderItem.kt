package pl.evtario.pizzahut.ui.order

/**
 * Header row above the active orders in the order list.
 */
class ActiveOrderHeaderItem
