/*
 * Builds each shared service once, when the object is first accessed. Properties run in
 * declaration order, and earlier instances are passed into later constructors. For example, both
 * repositories share one RestClient, which wraps the single HttpClient. Lifecycle handling is
 * chained from InAppPushManager through the delegate to the activity handler.
 */
package pl.quamerio.push.di

import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.fcm.action.DefaultActionHandler
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.AppLifecycleDelegateHandler
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.service.repository.ApiRepository
import pl.quamerio.push.service.repository.ApiRepositoryImpl
import pl.quamerio.push.service.repository.PushRepository
import pl.quamerio.push.service.repository.PushRepositoryImpl
import pl.quamerio.push.ui.InAppPushManager

internal object QuamerioModule : QuamerioComponent {

    /**
     * This must stay above restClient. Object properties initialize top to bottom, so reading
     * httpClient before its line has run would pass RestClient an uninitialized null.
     */
    override val httpClient: HttpClient = HttpClient()

    override val restClient: RestClient = RestClient(httpClient)

    override val customTabProvider: CustomTabProvider = CustomTabProvider()

    override val pushRepository: PushRepository = PushRepositoryImpl(restClient)

    override val apiRepository: ApiRepository = ApiRepositoryImpl(restClient)

    override val actionProcessor: ActionProcessor = ActionProcessor(customTabProvider)

    override val inAppPushManager: InAppPushManager = InAppPushManager()

    /**
     * It is typed as the concrete AppLifecycleDelegateHandler, narrower than the interface's
     * AppLifecycleDelegate. Code holding QuamerioModule directly gets the concrete class. It needs
     * inAppPushManager, which is declared above it.
     */
    override val lifecycleDelegate: AppLifecycleDelegateHandler = AppLifecycleDelegateHandler(inAppPushManager)

    /**
     * It depends on lifecycleDelegate, so the required order is inAppPushManager, then
     * lifecycleDelegate, then this handler.
     */
    override val activityLifeCycleHandler: ActivityLifecycleHandler = ActivityLifecycleHandler(lifecycleDelegate)

    override val lifecycleController: LifecycleController = LifecycleController()

    /**
     * Starts as DefaultActionHandler and stays so until some caller assigns another handler
     * through the component.
     */
    override var quamerioActionHandler: QuamerioActionHandler = DefaultActionHandler()

}
