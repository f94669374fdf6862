/*
 * Supplies a DeepLinkRepository built with no constructor arguments; the parameter provider passed
 * in is never read.
 */
package pl.evtario.pizzahut.di

internal object DeepLinkRepositoryDefinition : Function1<org.koin.dsl.context.ParameterProvider, pl.evtario.pizzahut.repository.DeepLinkRepository> {
    override fun invoke(it: org.koin.dsl.context.ParameterProvider): pl.evtario.pizzahut.repository.DeepLinkRepository =
        pl.evtario.pizzahut.repository.DeepLinkRepository(
        )
}
