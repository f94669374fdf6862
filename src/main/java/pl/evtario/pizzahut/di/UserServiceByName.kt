/*
 * Lists the UserService bean definitions registered under the given name; both name and type must
 * match, and the registry is searched on each invoke.
 */
package pl.evtario.pizzahut.di

class UserServiceByName(private val koinContext: org.koin.KoinContext, private val name: String) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, pl.evtario.pizzahut.api.UserService::class)
}
