/*
 * Long press clears the cached menu, starts a fake order and shows the menu screen.
 */
package pl.evtario.pizzahut.ui.main

import android.view.View

internal class FakeOrderLongClickListener(private val fragment: MainFragment) :
    View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        fragment.viewModel.clearCachedMenu()
        fragment.viewModel.startNewFakeOrder()
        fragment.navigation?.showMenuScreen()
        // Returning true consumes the long press.
        return true
    }
}
