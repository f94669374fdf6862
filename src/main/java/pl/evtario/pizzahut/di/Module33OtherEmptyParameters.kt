/*
 * Parameter provider that yields an empty map, passing no injection values.
 */
package pl.evtario.pizzahut.di

internal object Module33OtherEmptyParameters : () -> Map<String, Any> {

    public override fun invoke(): Map<String, Any> = mapOf()
}
