package pl.evtario.pizzahut.di

/**
 * Calls KoinContext.beanRegistry.searchByName() with name = name and
 * clazz = AddressRepository::class; the result may be empty or hold several.
 */
class AddressRepositoryByName(private val koinContext: org.koin.KoinContext, private val name: String) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    /**
     * Limits the lookup to AddressRepository definitions registered under the given name. Both
     * name and type must match; the lookup runs anew on every single invocation.
     */
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, pl.evtario.pizzahut.repository.AddressRepository::class)
}
