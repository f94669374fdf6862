package pl.evtario.pizzahut.di

class AddressRepositoryByName(private val koinContext: org.koin.KoinContext, private val name: String) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    /**
     * Limits the lookup to AddressRepository definitions registered under the given name.
     */
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, pl.evtario.pizzahut.repository.AddressRepository::class)
}
