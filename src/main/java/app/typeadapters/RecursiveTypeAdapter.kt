package app.typeadapters

/** Adapter of a value type that holds values of its own type. */
class RecursiveTypeAdapter<T> : TypedAdapter
