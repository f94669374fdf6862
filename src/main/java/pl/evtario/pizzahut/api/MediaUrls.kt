/*
 * Module-internal string constants IMG and DETAIL_IMG, inlined wherever referenced.
 */
package pl.evtario.pizzahut.api

internal object MediaUrls {
    const val IMG: String = "IMG"
    const val DETAIL_IMG: String = "DETAIL_IMG"
}
