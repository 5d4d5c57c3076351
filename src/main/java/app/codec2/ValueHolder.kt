package app.codec2

import status.ErrorStatus

/** What a request to the analytics server gives: the answer's JSON, or the error and the HTTP code when there is one. */
sealed class ValueHolder<out T> {
    class JsonHolder<T>(val data: T) : ValueHolder<T>()

    class SourceHolder(val error: ErrorStatus, val code: Int?) : ValueHolder<Nothing>()
}
