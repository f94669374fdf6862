/*
 * Callers must handle a null interceptor, since okHttpInterceptor is always null here.
 */
package pl.evtario.pizzahut.util

import android.app.Application
import okhttp3.Interceptor

/**
 * Hook for the network inspector of debug builds. This build has none: init does nothing and
 * there is no interceptor.
 */
object StethoUtils {

    val okHttpInterceptor: Interceptor? = null

    fun init(app: Application) = Unit
}
