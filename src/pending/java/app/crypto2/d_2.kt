/*
 * Resumes a suspended PrefsSyncManager.runAndJoin call, storing the delivered result before
 * re-entering it with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.crypto2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumeContinuation(
    val runner: SecurePrefs.PrefsSyncManager,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var flags: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of flags, keeping the other bits.
        this.flags = flags or Int.MIN_VALUE
        return runner.runAndJoin(this, null)
    }
}
