/*
 * Declares the shared services the push library wires together. The top-level quamerio() function
 * hands back the one QuamerioModule object, so every caller reaches the same instances.
 */
package pl.quamerio.push.di

import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.AppLifecycleDelegate
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.service.repository.ApiRepository
import pl.quamerio.push.service.repository.PushRepository
import pl.quamerio.push.ui.InAppPushManager

/**
 * Every caller gets the same QuamerioModule object, so all components it exposes are shared
 * process-wide singletons.
 */
internal fun quamerio(): QuamerioComponent {
    return QuamerioModule
}

internal interface QuamerioComponent {

    val restClient: RestClient

    val httpClient: HttpClient

    val customTabProvider: CustomTabProvider

    val pushRepository: PushRepository

    val apiRepository: ApiRepository

    val actionProcessor: ActionProcessor

    val inAppPushManager: InAppPushManager

    val activityLifeCycleHandler: ActivityLifecycleHandler

    val lifecycleDelegate: AppLifecycleDelegate

    val lifecycleController: LifecycleController

    /**
     * This is the only mutable member. Assigning it swaps the handler seen by every caller of
     * quamerio(), because all callers share one object.
     */
    var quamerioActionHandler: QuamerioActionHandler

}
