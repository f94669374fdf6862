/*
 * Marks an item's position within its visual group; NONE gets no card.
 */
package pl.evtario.pizzahut.util.recycler

enum class RecyclerItemPlacement {
    TOP,
    MIDDLE,
    BOTTOM,
    SINGLE,
    NONE
}
