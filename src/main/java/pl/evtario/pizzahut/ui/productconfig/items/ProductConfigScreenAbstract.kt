package pl.evtario.pizzahut.ui.productconfig.items

/**
 * Common type of the product config rows (headers, options and set items), so one adapter and one
 * diff callback can hold them all.
 */
interface ProductConfigScreenAbstract
