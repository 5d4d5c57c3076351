package app.logging

/** Makes the session that runs a connected reader's APDUs over GATT on the key's applet channel. */
interface SessionFactory {
    fun create(config: BleConfig, listener: GattSessionListener, looper: LooperThread, channel: ReaderChannel): GattSession
}
