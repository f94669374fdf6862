/*
 * Main-area fragment for the city list that supplies its screen-name string resource and a layout
 * id of -1 to BaseMainFragment.
 */
package pl.evtario.pizzahut.ui.main

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment

class CityListScreenFragment : BaseMainFragment() {
    @StringRes
    override val screenNameResId: Int = R.string.screen_city_list

    @LayoutRes
    override val viewLayoutId: Int = -1

    companion object {
        const val TAG: String = "CityListScreenFragment"
    }
}
