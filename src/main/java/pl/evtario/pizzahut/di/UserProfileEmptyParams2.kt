/*
 * Supplies an empty parameter map, used for the UserService lookup in
 * UserProfileRepositoryDefinition.
 */
package pl.evtario.pizzahut.di

object UserProfileEmptyParams2 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap<String, Any>()
}
