/*
 * Shows the My Profile menu and sends each tap to a navigation call: invoices, order list, saved
 * addresses or profile editing. The toolbar's back arrow pops the back stack. The fragment gives
 * its layout and screen-name resource to the base fragment and wires the listeners once the view
 * exists.
 */
package pl.evtario.pizzahut.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toolbar

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment

class MyProfileFragment : BaseMainFragment() {

    companion object {
        const val TAG = "MyProfileFragment"
    }

    override val viewLayoutId: Int = R.layout.fragment_profile
    override val screenNameResId: Int = R.string.screen_my_profile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each listener uses ?., so a tap does nothing while navigation is null.
        view.findViewById<TextView>(R.id.invoice).setOnClickListener { navigation?.showInvoicesListScreen() }
        view.findViewById<TextView>(R.id.orders).setOnClickListener { navigation?.showOrderList() }
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            navigation?.popBackStack()
        }
        view.findViewById<TextView>(R.id.addresses).setOnClickListener { navigation?.showProfileAddressesFragment() }
        view.findViewById<TextView>(R.id.edit).setOnClickListener { navigation?.showProfileEditFragment() }
    }

}
