package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Looks up definitions registered under one name, narrowed to Jackson's ObjectMapper class.
 */
class ObjectMapperByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        // The class filter is fixed to ObjectMapper whatever name is given.
        return koinContext.beanRegistry.searchByName(name, ObjectMapper::class)
    }
}
