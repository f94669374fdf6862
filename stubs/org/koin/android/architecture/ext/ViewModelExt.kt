// Stands in for the old (0.9.x) Koin API for Android architecture components: view model
// definitions, and view models taken from the ViewModelProvider of the activity or fragment that
// asks, made through the container.
package org.koin.android.architecture.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import kotlin.reflect.KClass

/** A view model definition: made anew each time a ViewModelProvider asks for it. */
inline fun <reified T : ViewModel> Context.viewModel(
    name: String = "",
    noinline definition: (ParameterProvider) -> T
): BeanDefinition<T> = provide(name, false, definition).bind(ViewModel::class)

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    fromActivity: Boolean = false,
    key: String? = null,
    name: String? = null
): Lazy<T> = viewModelByClass(fromActivity, T::class, key, name, emptyParameters())

inline fun <reified T : ViewModel> LifecycleOwner.viewModelByClass(): Lazy<T> =
    viewModelByClass(false, T::class, null, null, emptyParameters())

/**
 * The view model of [clazz] kept by this activity or fragment, or with [fromActivity] by the
 * fragment's activity; the first request makes it from the definition found by type (and [name]).
 */
fun <T : ViewModel> LifecycleOwner.viewModelByClass(
    fromActivity: Boolean,
    clazz: KClass<T>,
    key: String?,
    name: String?,
    parameters: () -> Map<String, Any>
): Lazy<T> = lazy {
    val koinContext = StandAloneContext.koinContext as KoinContext
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            koinContext.resolveInstance(clazz, parameters) {
                if (name == null) koinContext.beanRegistry.searchAll(clazz)
                else koinContext.beanRegistry.searchByName(name, clazz)
            }
    }
    val owner = if (fromActivity && this is Fragment) requireActivity() else this as ViewModelStoreOwner
    val provider = ViewModelProvider(owner, factory)
    if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
}
