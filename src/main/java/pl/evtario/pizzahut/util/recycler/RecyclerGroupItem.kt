/*
 * An item takes part in grouping by implementing this one property.
 */
package pl.evtario.pizzahut.util.recycler

/**
 * An item of a grouped list; its placement tells RecyclerGroupDecoration where its group's card
 * starts and ends.
 */
interface RecyclerGroupItem {
    val placement: RecyclerItemPlacement
}
