/*
 * A registry that starts with every entry of another one, DefaultRegistry.INSTANCE by default, and
 * reads and writes values by typed Marker key.
 */
package app.viewmodel

class MutableCreationExtras : AbstractRegistry {
    constructor() : this(AbstractRegistry.DefaultRegistry.INSTANCE)

    constructor(initialExtras: AbstractRegistry) : super() {
        this.entries.putAll(initialExtras.entries)
    }

    operator fun <T> get(key: AbstractRegistry.Marker<T>): T? {
        return this.entries[key] as T?
    }

    fun <T> put(key: AbstractRegistry.Marker<T>, value: T) {
        this.entries.put(key, value)
    }
}
