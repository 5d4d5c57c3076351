package app.crypto2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import app.sds.SdsRecord

// Starts the async {} block for the captured count in the given scope
class AsyncLauncher(private val count: Int) {
    suspend operator fun invoke(s: CoroutineScope): Deferred<SdsRecord?> { return s.async { AsyncBlock(count).runInScope(this) } }
}
