package app.logging

import com.assaabloy.mobilekeys.api.MobileKeys

/** The SDK's endpoint as its internal parts see it: the listener they report failures to, the timing reporter. */
interface ExtendedLorvoTor : MobileKeys {
    val listener: SessionListener?

    fun timingReporter(): Reporter?

    /** Takes the SDK's records (timings of its intents). */
    fun interface Reporter {
        fun report(event: FieldTypes)
    }
}
