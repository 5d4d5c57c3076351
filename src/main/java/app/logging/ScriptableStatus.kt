package app.logging

/** Which way a reader reaches the key's applet; its name goes into the error details reported. */
enum class ScriptableStatus : CardTransceiver {
    DEFAULT, NFC, NETWORK_READER;

    override fun statusText(): String = name
}
