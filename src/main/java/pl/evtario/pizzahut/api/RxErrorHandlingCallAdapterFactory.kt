/*
 * Wraps Retrofit's stock RxJava2 adapter so that the error of any Rx stream it builds is replaced
 * by what ErrorParser makes of that error together with the request url. get asks the stock
 * factory first and wraps whatever adapter it returns; adapt then builds the real stream and
 * attaches the error rewrite to it.
 */
package pl.evtario.pizzahut.api

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 * Rx call adapter whose streams fail with the LceException that ErrorParser makes of the error,
 * so every caller gets a typed error with the request's url logged. Other return types (Call) are
 * left to Retrofit's own adapter.
 */
class RxErrorHandlingCallAdapterFactory private constructor(private val errorParser: ErrorParser) : CallAdapter.Factory() {

    /**
     * The stock factory decides which return types count as Rx types and builds the streams that
     * do the actual call.
     */
    private val original = RxJava2CallAdapterFactory.create()

    /**
     * A null from the stock factory stays null, so Retrofit moves on to the next factory for types
     * this one cannot handle.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? =
        (original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>?)?.let { RxCallAdapterWrapper(it) }

    private inner class RxCallAdapterWrapper(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

        override fun responseType(): Type = wrapped.responseType()

        /**
         * The url is read once, when the stream is built, so every error of this call carries the
         * same url.
         */
        override fun adapt(call: Call<Any>): Any {
            val url = call.request().url.toString()
            // Each Rx type needs its own onErrorResumeNext with a matching error source; a result
            // of any other type is returned untouched.
            return when (val result = wrapped.adapt(call)) {
                is Flowable<*> -> result.onErrorResumeNext { t: Throwable -> Flowable.error(errorParser.parseError(t, url)) }
                is Observable<*> -> result.onErrorResumeNext { t: Throwable -> Observable.error(errorParser.parseError(t, url)) }
                is Single<*> -> result.onErrorResumeNext { t: Throwable -> Single.error(errorParser.parseError(t, url)) }
                is Maybe<*> -> result.onErrorResumeNext { t: Throwable -> Maybe.error(errorParser.parseError(t, url)) }
                is Completable -> result.onErrorResumeNext { t: Throwable -> Completable.error(errorParser.parseError(t, url)) }
                else -> result
            }
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build the factory.
         */
        fun create(errorParser: ErrorParser): CallAdapter.Factory = RxErrorHandlingCallAdapterFactory(errorParser)
    }
}
