/*
 * Returns the Application bean definitions registered under the given name, searched afresh on
 * every invoke; the list is empty when none match.
 */
package pl.evtario.pizzahut.di

class ViewModelApplicationByName(private val koinContext: org.koin.KoinContext, private val name: String) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, android.app.Application::class)
}
