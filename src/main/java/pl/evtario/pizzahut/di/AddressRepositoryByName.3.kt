package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

/**
 * Searches Koin definitions registered under name and typed AddressRepository; the result may be
 * empty or hold several.
 */
class AddressRepositoryByName(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() = context.beanRegistry.searchByName(name, AddressRepository::class)
}
