package pl.evtario.pizzahut.ui.order

/**
 * Header row above the past orders in the order list.
 */
class HistoryOrderHeaderItem
