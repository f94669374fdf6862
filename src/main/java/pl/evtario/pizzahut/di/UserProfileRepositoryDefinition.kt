/*
 * Builds a UserProfileRepository from an Application and a UserService, both resolved by class
 * from the Koin context of the enclosing definition context.
 */
package pl.evtario.pizzahut.di

internal class UserProfileRepositoryDefinition(private val context: org.koin.dsl.context.Context) : Function1<org.koin.dsl.context.ParameterProvider, pl.evtario.pizzahut.repository.UserProfileRepository> {
    /**
     * Each dependency is found through SearchAllByClass, so the name it was registered under
     * doesn't matter. Parameter maps come from UserProfileEmptyParams and UserProfileEmptyParams2,
     * and the incoming provider is ignored.
     */
    override fun invoke(it: org.koin.dsl.context.ParameterProvider): pl.evtario.pizzahut.repository.UserProfileRepository =
        pl.evtario.pizzahut.repository.UserProfileRepository(
            context.koinContext.resolveInstance<android.app.Application>(android.app.Application::class, UserProfileEmptyParams, SearchAllByClass(context.koinContext, android.app.Application::class)),
            context.koinContext.resolveInstance<pl.evtario.pizzahut.api.UserService>(pl.evtario.pizzahut.api.UserService::class, UserProfileEmptyParams2, SearchAllByClass(context.koinContext, pl.evtario.pizzahut.api.UserService::class))
        )
}
