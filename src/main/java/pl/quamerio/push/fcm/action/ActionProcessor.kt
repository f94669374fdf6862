package pl.quamerio.push.fcm.action

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.canBeHandled
import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.web.CustomTabsHelper
import pl.quamerio.push.web.WebviewActivity

/**
 * Service responsible for processing and opening Actions
 */

class ActionProcessor(
  private val customTabProvider: CustomTabProvider = quamerio().customTabProvider
) {

  /**
   * Opens an application with the given data.
   *
   * @param context Context used to open the application.
   * @param pushMessage PushMessage that will be passed to the application in particular field, could be null.
   * @param action Action that will be passed to the application in particular field, could be null.
   */
  fun runApp(
    context: Context?,
    pushMessage: PushMessage? = null,
    action: Action? = null
  ) {
    val packageManager: PackageManager? = context?.packageManager

    val launchIntent: Intent? =
      if (context != null && packageManager != null) packageManager.getLaunchIntentForPackage(context.packageName)
      else null

    launchIntent?.let {
      // NEW_TASK is needed because callers may pass an application context, which has no task of
      // its own.
      it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
      pushMessage?.let {
        launchIntent.putExtra("pl.quamerio.push.fcm.extra-push-message", pushMessage)
      }
      action?.let {
        launchIntent.putExtra("pl.quamerio.push.fcm.extra-action", action)
      }
      context?.startActivity(launchIntent)
    }
  }

  /**
   * Opens a deeplink with the given data.
   *
   * @param context Context used to open the application.
   * @param action Action that is associated with the deeplink.
   */
  fun runDeeplink(context: Context?, action: Action) {
    action
      .url
      ?.let { url ->
        val deepLink = Intent(Intent.ACTION_VIEW)
        deepLink.apply {
          data = Uri.parse(url)
          flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // A null url or null context means nothing is opened; if no activity can handle the url,
        // startActivity throws ActivityNotFoundException.
        context?.startActivity(deepLink)
      }
  }

  /**
   * Opens use's default browser with the given data.
   *
   * @param context Context used to open the application.
   * @param action Action that is associated with the browser
   */
  fun runBrowser(context: Context?, action: Action) {
    context?.let {
      action
        .url
        ?.let { url ->
          val selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
          if (selectorIntent.canBeHandled(context)) {
            selectorIntent.apply {
              data = Uri.parse(url)
              flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            context.startActivity(selectorIntent)
          }
        }
    }
  }

  /**
   * Opens either webview or custom tabs application with the given data.
   *
   * @param context Context used to open the application.
   * @param action Action that is associated with the browser.
   */
  fun runWebview(context: Context?, action: Action) {
    context?.let {
      action.url?.let { url ->
        val toUse = CustomTabsHelper.getPackageNameToUse(context)
        val intent = Intent()
        intent.data = Uri.parse(url)

        // Custom tabs are used only when a supporting package exists and the view intent resolves;
        // otherwise the url opens in the in-app WebviewActivity.
        if (toUse != null && intent.canBeHandled(context)) {
          val customTabsIntent = customTabProvider.customTabBuilder.build();
          customTabsIntent.intent.setPackage(toUse);
          customTabsIntent.launchUrl(context, Uri.parse(url))

        } else {
          WebviewActivity.openUri(context, url)
        }
      }
    }
  }
}
