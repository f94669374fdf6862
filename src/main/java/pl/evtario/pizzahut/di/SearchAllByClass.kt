package pl.evtario.pizzahut.di

// Resolves every bean definition registered for the given class, regardless of name.
class SearchAllByClass(private val koinContext: org.koin.KoinContext, private val clazz: kotlin.reflect.KClass<*>) : Function0<List<org.koin.core.bean.BeanDefinition<*>>> {
    /**
     * Returns whatever the bean registry finds for this class; choosing among several matches is
     * left to the caller.
     */
    override fun invoke(): List<org.koin.core.bean.BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
