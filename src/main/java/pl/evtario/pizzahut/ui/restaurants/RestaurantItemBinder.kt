/*
 * Binds one restaurant row by filling in the name and address, showing each service icon only when
 * the restaurant offers that service, and adding walking time and distance only when the
 * fragment's view model reports that the list is based on the user's location. On every bind it
 * also attaches a click listener that carries the fragment, the holder and the restaurant.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pl.evtario.pizzahut.R

class RestaurantItemBinder(
        private val fragment: RestaurantsListFragment) : (RecyclerView.ViewHolder, RestaurantScreenItem) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, screenItem: RestaurantScreenItem) {
        val r = screenItem.restaurant
        holder.itemView.findViewById<TextView>(R.id.name).text = r.name
        holder.itemView.findViewById<TextView>(R.id.address).text = r.address
        // Holders are recycled, so each icon's visibility is set in both cases; otherwise a
        // previous row's icon could remain visible.
        holder.itemView.findViewById<ImageView>(R.id.servicesTakeaway).visibility =
                if (r.takeaway) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.servicesDinein).visibility =
                if (r.dineIn) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.servicesDelivery).visibility =
                if (r.delivery) View.VISIBLE else View.GONE

        if (fragment.viewModel.basedOnUserLocation()) {
            holder.itemView.findViewById<TextView>(R.id.timeEstimation).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.timeEstimation).text =
                    holder.itemView.context.getString(R.string.arriveEstimation, screenItem.estimatedWalkingTime)

            holder.itemView.findViewById<TextView>(R.id.distance).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.distance).text =
                    holder.itemView.context.getString(R.string.distanceFormatted, screenItem.estimatedDistance)
        } else {
            holder.itemView.findViewById<TextView>(R.id.timeEstimation).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.distance).text = ""
        }

        // A new listener replaces the one set during the holder's previous bind.
        holder.itemView.setOnClickListener(RestaurantsListFragmentRestaurantClickListener(fragment, holder, r))
    }
}
