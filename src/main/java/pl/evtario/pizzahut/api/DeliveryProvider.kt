/*
 * Lists the three delivery provider values: EXTERNAL, AMREST and DELIVERY_HERO.
 */
package pl.evtario.pizzahut.api

enum class DeliveryProvider {
    EXTERNAL, AMREST, DELIVERY_HERO
}
