package app.typeadapters

/** Adapter of a map: one adapter for its keys and one for its values. */
class MapAdapter(keyAdapter: TypedAdapter, valueAdapter: TypedAdapter) : TypedAdapter
