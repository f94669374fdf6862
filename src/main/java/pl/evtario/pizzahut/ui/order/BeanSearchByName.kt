/*
 * Wraps a call as a function object: invoking it queries the bean registry by the stored name,
 * always against OrderStatusViewModel.
 */
package pl.evtario.pizzahut.ui.order

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanSearchByName(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke() = context.beanRegistry.searchByName(name, OrderStatusViewModel::class)
}
