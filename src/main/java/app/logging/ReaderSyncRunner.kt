package app.logging

import com.assaabloy.mobilekeys.api.MobileKeys

/** Opens reader sessions on the key's applet for the callbacks that run them. */
object ReaderSyncRunner {
    /** Opens the applet session; the callback's opening event, if it has one, goes to its store. */
    @JvmStatic
    fun open(lorvoTor: MobileKeys, callback: ApduCallback, status: ScriptableStatus): SeosReaderSession {
        val channel = SeosApduChannel(lorvoTor, status)
        channel.openSession()
        callback.credential?.let { callback.store.update(it) }
        return SeosReaderSession(channel, callback, EventSink((lorvoTor as? ExtendedLorvoTor)?.timingReporter()))
    }
}
