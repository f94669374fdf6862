/*
 * Declares the dependency graph for the Koin container as a receiver lambda that is applied to a
 * Koin `Context` when the module is loaded. Repositories, analytics loggers and shared preferences
 * are declared with the default `provide`, which Koin treats as a singleton. Every screen view
 * model uses `isSingleton = false`, so each request builds a fresh instance wired to those shared
 * objects. Each `get()` is resolved from the type of the constructor parameter it fills when an
 * instance is requested. Because of that, the order of the declarations inside the lambda does not
 * decide construction order.
 */
package pl.evtario.pizzahut.di

import androidx.lifecycle.ViewModel
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.dsl.context.Context
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.CouponsRepository
import pl.evtario.pizzahut.repository.DeepLinkRepository
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RateDialogRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.UpdateRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.MainActivityViewModel
import pl.evtario.pizzahut.ui.address.AddressCorrectionViewModel
import pl.evtario.pizzahut.ui.address.AddressListViewModel
import pl.evtario.pizzahut.ui.address.EditAddressViewModel
import pl.evtario.pizzahut.ui.address.SingleStringAddressViewModel
import pl.evtario.pizzahut.ui.basket.BasketSummaryViewModel
import pl.evtario.pizzahut.ui.coupons.CouponsScreenViewModel
import pl.evtario.pizzahut.ui.invoice.InvoicesListViewModel
import pl.evtario.pizzahut.ui.login.LogInAsGuestViewModel
import pl.evtario.pizzahut.ui.login.LoginByMailViewModel
import pl.evtario.pizzahut.ui.login.RestorePasswordViewModel
import pl.evtario.pizzahut.ui.login.register.RegisterViewModel
import pl.evtario.pizzahut.ui.main.DeliveryAddressViewModel
import pl.evtario.pizzahut.ui.main.MainScreenViewModel
import pl.evtario.pizzahut.ui.menu.MenuScreenViewModel
import pl.evtario.pizzahut.ui.order.OrderDetailsViewModel
import pl.evtario.pizzahut.ui.order.OrderListViewModel
import pl.evtario.pizzahut.ui.order.OrderStatusViewModel
import pl.evtario.pizzahut.ui.product.ProductDetailsScreenViewModel
import pl.evtario.pizzahut.ui.productconfig.ProductConfigScreenViewModel
import pl.evtario.pizzahut.ui.productconfig.SetsConfigViewModel
import pl.evtario.pizzahut.ui.productpopup.ProductPopupViewModel
import pl.evtario.pizzahut.ui.profile.EditProfileViewModel
import pl.evtario.pizzahut.ui.restaurants.RestaurantDetailsViewModel
import pl.evtario.pizzahut.ui.restaurants.RestaurantsViewModel
import pl.evtario.pizzahut.ui.splash.SplashActivityViewModel

/**
 * Each `get()` is positional and fills the matching constructor parameter by type. Adding,
 * removing or reordering a constructor parameter therefore needs the same change here, or
 * compilation fails. A type requested through `get()` that no loaded module declares fails only at
 * resolution time, when the definition is first built. `FirebaseAnalytics.getInstance` and
 * `AppEventsLogger.newLogger` both take an Android `Context` from the container. `AnalyticsHelper`
 * then receives the two loggers declared just above it. `.bind(ViewModel::class)` also registers
 * each view model under the `ViewModel` supertype, in addition to its own class.
 */
val MainActivityModuleDefinition: Context.() -> Unit = {
    provide { RestaurantRepository(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    provide { AddressRepository(get(), get(), get(), get()) }
    provide { LoginRepository(get(), get(), get(), get()) }
    provide { DeepLinkRepository() }
    provide { UserProfileRepository(get(), get()) }
    provide { OrderRepository(get(), get(), get(), get(), get(), get(), get()) }
    provide { RateDialogRepository(get()) }
    provide { CouponsRepository(get()) }
    provide { FirebaseAnalytics.getInstance(get()) }
    provide { AppEventsLogger.newLogger(get()) }
    provide { AnalyticsHelper(get(), get()) }
    provide { getDefaultSharedPrefs(get()) }
    provide { UpdateRepository(get()) }
    // View models are created anew on each request and bound to ViewModel
    provide(isSingleton = false) { SplashActivityViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MenuScreenViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductDetailsScreenViewModel(get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductConfigScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { SetsConfigViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MainScreenViewModel(get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { BasketSummaryViewModel(get(), get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestaurantsViewModel(get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestaurantDetailsViewModel(get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { InvoicesListViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderStatusViewModel(get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { AddressListViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { AddressCorrectionViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { EditAddressViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderListViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderDetailsViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { EditProfileViewModel(get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductPopupViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { CouponsScreenViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { DeliveryAddressViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RegisterViewModel(get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { LoginByMailViewModel(get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestorePasswordViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { LogInAsGuestViewModel(get(), get(), get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MainActivityViewModel(get(), get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { SingleStringAddressViewModel(get(), get(), get(), get(), get()) }
        .bind(ViewModel::class)
}
