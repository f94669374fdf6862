/*
 * Handles the try-now tap by chaining loading the product config with switching to the
 * sanfrancisco variant. lce wraps the result as loading, content or error states, which drive the
 * loading overlay and the popup until the fragment stops.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout
import pl.evtario.pizzahut.R

class SanfranciscoTryNowClickListener(
  private val consumer: SanfranciscoPositionConsumer
) : View.OnClickListener {
  override fun onClick(v: View?) {

    // switchMap starts changeToSanfrancisco for each config emission and drops any earlier switch
    // still in flight.
    val sanfranciscoObs = consumer
      .fragment.viewModel.ensureProductConfigLoaded()
      .switchMap {
        consumer.fragment.viewModel.changeToSanfrancisco()
      }

    lce(sanfranciscoObs)
      .bindUntilEvent(consumer.fragment, Lifecycle.Event.ON_STOP)
      .subscribe { lce ->
        when {
          lce.isLoading -> consumer.fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
          // An error shows a network message but keeps the popup open unless the error type says
          // sanfrancisco is not available.
          lce.isError -> {
            consumer.fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            consumer.fragment.showNetworkError(lce.message)

            if (lce.requireError.errorType == ErrorType.SANFRANCISCO_NOT_AVAILABLE) {
              consumer.fragment.hideSanfranciscoPopup()
            }
          }
          else -> {
            // On content, both the popup and the loading overlay are hidden.
            consumer.fragment.hideSanfranciscoPopup()
            consumer.fragment.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
          }
        }
      }
  }
}
