/*
 * Resumption frame for the session's suspending sync call: invokeSuspend stores the resumed value
 * in result, sets label's sign bit, and re-enters continueSync with this same frame, whose fields
 * carry state between suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.sync

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SessionContinuation(
    var session: OrigoSyncService,
    completion: Continuation<SessionContinuation>?
) : ContinuationImpl(completion as Continuation<Any?>?) {
    var savedSession: OrigoSyncService? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return session.continueSync(this)
    }
}
