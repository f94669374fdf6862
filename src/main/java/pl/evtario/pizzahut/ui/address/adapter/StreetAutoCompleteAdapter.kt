/*
 * Supplies street-name suggestions to an autocomplete field for the city that is currently set.
 * Each filter pass sends the city and the typed text as one query, waits for the response, keeps
 * the unique non-null streets and passes the list to publishResults. publishResults then replaces
 * the list that getCount and getItem read. city must be set before typing, or no suggestions
 * appear.
 */
package pl.evtario.pizzahut.ui.address.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable

import io.reactivex.Flowable

import pl.evtario.pizzahut.api.AddressesResponse

class StreetAutoCompleteAdapter(
    context: Context,
    resource: Int,
    val addressesRequest: (query: String) -> Flowable<AddressesResponse>
) : ArrayAdapter<String>(context, resource), Filterable {

    private var items: List<String> = emptyList()
    /**
     * Empty by default; while it is empty, filtering returns no results and never calls the
     * request.
     */
    var city: String = ""

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): String? {
        return items[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                if (city.isEmpty()) {
                    filterResults.values = emptyList<String>()
                    filterResults.count = 0
                    return filterResults
                } else if (constraint != null) {
                    // Filtering runs on a worker thread, so the request is awaited synchronously
                    val found = addressesRequest.invoke("$city $constraint")
                        .map { it.addresses }
                        .flatMapIterable { it }
                        .filter { it.street != null }
                        .distinct { it.street }
                        .map { it.street!! }
                        .toList()
                        .onErrorReturn { listOf() }
                        .blockingGet()

                    filterResults.values = found
                    filterResults.count = found.size
                }

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Zero results invalidate the view instead of notifying a change.
                if (results != null && results.count > 0) {
                    items = results.values as List<String>
                    notifyDataSetChanged()
                } else {
                    // A null constraint leaves values null, so the previous items stay in place.
                    if (results?.values != null) items = results.values as List<String>
                    notifyDataSetInvalidated()
                }
            }
        }
    }
}
