package app.viewmodel

class MutableCreationExtras : AbstractRegistry {
    constructor() : this(AbstractRegistry.DefaultRegistry)

    constructor(initialExtras: AbstractRegistry) : super() {
        this.entries.putAll(initialExtras.entries)
    }

    operator fun <T> get(key: AbstractRegistry.Marker2<T>): T? {
        return this.entries[key] as T?
    }

    fun <T> put(key: AbstractRegistry.Marker2<T>, value: T) {
        this.entries.put(key, value)
    }
}
