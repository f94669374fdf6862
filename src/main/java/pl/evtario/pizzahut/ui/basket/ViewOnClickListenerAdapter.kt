/*
 * Wraps a Kotlin lambda as a View.OnClickListener; the non-null assertion throws if onClick
 * receives a null view.
 */
package pl.evtario.pizzahut.ui.basket

import android.view.View

internal class ViewOnClickListenerAdapter(private val function: (view: View) -> Unit): View.OnClickListener {
    override fun onClick(view: View?) {
        function.invoke(view!!)
    }
}
