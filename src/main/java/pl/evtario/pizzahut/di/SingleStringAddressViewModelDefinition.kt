/*
 * Builds a SingleStringAddressViewModel by resolving its five constructor dependencies from the
 * Koin context held by the enclosing definition context. Each dependency is found through
 * SearchAllByClass, so a definition of the right type matches under any name. Each lookup gets its
 * parameter map from ViewModelEmptyParams or ViewModelEmptyParams2.
 */
package pl.evtario.pizzahut.di

/**
 * The Context is kept so that each invoke can reach its koinContext, and every call constructs a
 * fresh view model.
 */
internal class SingleStringAddressViewModelDefinition(private val context: org.koin.dsl.context.Context) : Function1<org.koin.dsl.context.ParameterProvider, pl.evtario.pizzahut.ui.address.SingleStringAddressViewModel> {
    /**
     * Arguments are resolved in constructor order: Application and AddressRepository with
     * ViewModelEmptyParams, then UserProfileRepository, RestaurantRepository and OrderRepository
     * with ViewModelEmptyParams2. The incoming parameter provider is never read.
     */
    override fun invoke(it: org.koin.dsl.context.ParameterProvider): pl.evtario.pizzahut.ui.address.SingleStringAddressViewModel =
        pl.evtario.pizzahut.ui.address.SingleStringAddressViewModel(
            context.koinContext.resolveInstance<android.app.Application>(android.app.Application::class, ViewModelEmptyParams, SearchAllByClass(context.koinContext, android.app.Application::class)),
            context.koinContext.resolveInstance<pl.evtario.pizzahut.repository.AddressRepository>(pl.evtario.pizzahut.repository.AddressRepository::class, ViewModelEmptyParams, SearchAllByClass(context.koinContext, pl.evtario.pizzahut.repository.AddressRepository::class)),
            context.koinContext.resolveInstance<pl.evtario.pizzahut.repository.UserProfileRepository>(pl.evtario.pizzahut.repository.UserProfileRepository::class, ViewModelEmptyParams2, SearchAllByClass(context.koinContext, pl.evtario.pizzahut.repository.UserProfileRepository::class)),
            context.koinContext.resolveInstance<pl.evtario.pizzahut.repository.RestaurantRepository>(pl.evtario.pizzahut.repository.RestaurantRepository::class, ViewModelEmptyParams2, SearchAllByClass(context.koinContext, pl.evtario.pizzahut.repository.RestaurantRepository::class)),
            context.koinContext.resolveInstance<pl.evtario.pizzahut.repository.OrderRepository>(pl.evtario.pizzahut.repository.OrderRepository::class, ViewModelEmptyParams2, SearchAllByClass(context.koinContext, pl.evtario.pizzahut.repository.OrderRepository::class))
        )
}
