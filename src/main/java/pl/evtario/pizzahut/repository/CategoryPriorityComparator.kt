package pl.evtario.pizzahut.repository

import java.util.Comparator

import pl.evtario.pizzahut.api.Category

// Orders categories by priority, highest first
internal class CategoryPriorityComparator : Comparator<Category> {
    /**
     * Arguments swapped so higher priority sorts first, e.g. 5 before 2.
     */
    override fun compare(o1: Category, o2: Category) = compareValues(o2.priority, o1.priority)

}
