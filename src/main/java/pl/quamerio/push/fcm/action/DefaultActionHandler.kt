/*
 * Dispatches an Action to ActionProcessor by its type. DEEPLINK and BROWSER go to their matching
 * runners, WEBVIEW launches the app with the action attached, and NONE does nothing.
 */
package pl.quamerio.push.fcm.action

import android.content.Context

import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.QuamerioActionHandler

/**
 * Default implementation of QuamerioActionHandler
 *
 * Allows to open various kinds of applications (see ActionType).
 */

open class DefaultActionHandler(
  private val actionProcessor: ActionProcessor = quamerio().actionProcessor
) : QuamerioActionHandler {

  override fun handleAction(
    applicationContext: Context,
    action: Action
  ) {
    when (action.type) {
      ActionType.DEEPLINK -> actionProcessor.runDeeplink(applicationContext, action)
      ActionType.BROWSER -> actionProcessor.runBrowser(applicationContext, action)
      ActionType.WEBVIEW -> actionProcessor.runApp(context = applicationContext, action = action)
      // Actions whose JSON type fell back to NONE end here without any navigation.
      ActionType.NONE -> Unit
    }
  }
}
