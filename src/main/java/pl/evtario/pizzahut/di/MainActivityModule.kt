package pl.evtario.pizzahut.di

import android.preference.PreferenceManager
import androidx.lifecycle.ViewModel
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.dsl.module.applicationContext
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
 * Definitions are resolved lazily when first requested, so their order here does not matter. Each
 * get() is filled from the type of the constructor parameter it is passed to.
 */
val mainActivityModule = applicationContext {
    // Without isSingleton = false, a provide block builds one shared instance that lives as long
    // as this context.
    provide { RestaurantRepository(get()) }
    provide { AddressRepository(get()) }
    provide { LoginRepository(get()) }
    // This is the only repository built with no dependency, so nothing has to be resolved for it.
    provide { DeepLinkRepository() }
    provide { UserProfileRepository(get()) }
    provide { OrderRepository(get()) }
    provide { RateDialogRepository(get()) }
    provide { CouponsRepository(get()) }
    // get() here resolves the Android Context that Koin registers, so this module works only once
    // a context has been supplied at start-up.
    provide { FirebaseAnalytics.getInstance(get()) }
    // This logger is a single shared instance, like the FirebaseAnalytics instance above.
    provide { AppEventsLogger.newLogger(get()) }
    // Both arguments are looked up by type, so each parameter type of AnalyticsHelper needs
    // exactly one definition in the graph.
    provide { AnalyticsHelper(get(), get()) }
    // This is the only SharedPreferences definition, so every consumer that asks for
    // SharedPreferences gets the default preferences file. A second definition of the same type
    // would clash with this one.
    provide { PreferenceManager.getDefaultSharedPreferences(get()) }
    provide { UpdateRepository(get()) }
    // View models are created anew on each request and bound to ViewModel
    provide(isSingleton = false) { SplashActivityViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MenuScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductDetailsScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductConfigScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { SetsConfigViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MainScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { BasketSummaryViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestaurantsViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestaurantDetailsViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { InvoicesListViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderStatusViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { AddressListViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { AddressCorrectionViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { EditAddressViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderListViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { OrderDetailsViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { EditProfileViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { ProductPopupViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { CouponsScreenViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { DeliveryAddressViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RegisterViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { LoginByMailViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { RestorePasswordViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { LogInAsGuestViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { MainActivityViewModel(get()) }
        .bind(ViewModel::class)
    provide(isSingleton = false) { SingleStringAddressViewModel(get()) }
        .bind(ViewModel::class)
}
