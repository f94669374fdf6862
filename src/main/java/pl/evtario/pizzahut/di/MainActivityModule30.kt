/*
 * Builds an EditProfileViewModel as a factory function. Each call looks up five repositories in
 * turn from the Koin context held by the stored Context and hands them to the view model's
 * constructor. Every lookup passes three things: the requested class, a supplier object that
 * yields an empty parameter map, and a search object bound to that same context and class that
 * lists the matching bean definitions.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.LoginRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.profile.EditProfileViewModel

/**
 * Creates an EditProfileViewModel, resolving each repository from the Koin context.
 */
internal class MainActivityModule30 (applicationContext: Context) : Function1<ParameterProvider, EditProfileViewModel> {
    /**
     * Set once in the init block; each lookup re-reads its koinContext from here rather than
     * caching it in a local.
     */
    private val applicationContext: Context

    /**
     * Lookups run in the order session, order, user profile, restaurant, login; if one throws, the
     * later ones are skipped and no view model is returned.
     */
    override fun invoke(it: ParameterProvider): EditProfileViewModel {
        val sessionContext = applicationContext.koinContext
        val sessionClass = SessionRepository::class
        val sessionRepository = sessionContext.resolveInstance<SessionRepository>(sessionClass, MainActivityModule30EmptyParams3, MainActivityModule30SearchAll4(sessionContext, sessionClass))
        val orderContext = applicationContext.koinContext
        val orderClass = OrderRepository::class
        val orderRepository = orderContext.resolveInstance<OrderRepository>(orderClass, MainActivityModule30EmptyParams7, MainActivityModule30SearchAll8(orderContext, orderClass))
        val userProfileContext = applicationContext.koinContext
        val userProfileClass = UserProfileRepository::class
        val userProfileRepository = userProfileContext.resolveInstance<UserProfileRepository>(userProfileClass, MainActivityModule30EmptyParams11, MainActivityModule30SearchAll12(userProfileContext, userProfileClass))
        val restaurantContext = applicationContext.koinContext
        val restaurantClass = RestaurantRepository::class
        val restaurantRepository = restaurantContext.resolveInstance<RestaurantRepository>(restaurantClass, MainActivityModule30EmptyParams15, MainActivityModule30SearchAll16(restaurantContext, restaurantClass))
        val loginContext = applicationContext.koinContext
        val loginClass = LoginRepository::class
        val loginRepository = loginContext.resolveInstance<LoginRepository>(loginClass, MainActivityModule30EmptyParams19, MainActivityModule30SearchAll20(loginContext, loginClass))
        // Arguments are positional, so this order must match the constructor's parameter list.
        return EditProfileViewModel(sessionRepository, orderRepository, userProfileRepository, restaurantRepository, loginRepository)
    }

    init {
        this.applicationContext = applicationContext
    }
}
