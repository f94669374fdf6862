/*
 * An RxJava consumer that fills the drawer header with the user's avatar, first name and phone
 * number each time a UserProfile is emitted.
 */
package pl.evtario.pizzahut.ui

import android.view.View
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.UserProfile

class SetupDrawerConsumer(private val headerView: View) : Consumer<UserProfile> {
    override fun accept(profile: UserProfile) {
        val avatarLink =profile.avatarLink
        // An empty link skips the Picasso load and leaves whatever image the avatar view already
        // shows.
        if (avatarLink.isNotEmpty()) {
            Picasso.get()
                .load(avatarLink)
                .into(headerView.findViewById<RoundedImageView>(R.id.avatar))
        }
        headerView.findViewById<TextView>(com.pizzahutpl.R.id.name).text = profile.firstName
        headerView.findViewById<TextView>(R.id.phone).text = profile.phoneNo
    }
}
