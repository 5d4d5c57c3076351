package app.logging

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback

/** The NFC session's events for the HceConnectionCallback listeners: what a command got. */
fun buildStatusResponse(type: ReaderConnectionInfoType) =
    HceConnectionCallback.Event(HceConnectionCallback.Event.Kind.INFO, type, 0)

/** The session was deactivated for [reason]. */
fun buildDeactivationResponse(reason: Int) =
    HceConnectionCallback.Event(HceConnectionCallback.Event.Kind.CLOSED, null, reason)

/** The session opened. */
fun createIntermediateResponse() =
    HceConnectionCallback.Event(HceConnectionCallback.Event.Kind.OPENED, null, 0)
