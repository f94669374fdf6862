/*
 * Koin module that tells the injector how to build PaymentViewModel.
 */
package pl.evtario.pizzahut.di

import org.koin.android.architecture.ext.viewModel
import org.koin.dsl.module.applicationContext
import pl.evtario.pizzahut.ui.payment.PaymentViewModel

val flavorSpecificModule = applicationContext {
    // Each get() takes one constructor argument from other registered Koin definitions, by type.
    viewModel { PaymentViewModel(get(), get(), get(), get(), get()) }
}
