// Stands in for the old (0.9.x) Koin API: the properties the container was started with.
package org.koin.core.property

class PropertyRegistry(val properties: Map<String, Any>)
