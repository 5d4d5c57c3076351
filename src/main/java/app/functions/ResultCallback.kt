package app.functions

/** A callback taking a result of type [P]: the MEL error callback, `(ErrorStatus) -> Unit`. */
typealias ResultCallback<P, R> = (P) -> R
