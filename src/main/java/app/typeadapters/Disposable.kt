package app.typeadapters

/** Marker of the helpers whose state can be dropped once their work is done. */
interface Disposable
