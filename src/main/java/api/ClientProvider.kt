package api

import analytics.tracking.TrackerConfig
import okhttp3.OkHttpClient

/** The HTTP client settings shared by the event logger's server requests; one per process. */
class ClientProvider(config: TrackerConfig) {
    val callFactoryBuilder: OkHttpClient.Builder = OkHttpClient.Builder()

    /** The blank table of the message used when no provider exists: it decodes nothing. */
    object Decoder {
        @JvmField
        var chars: CharArray? = null

        @JvmField
        val key: ByteArray = byteArrayOf()

        @JvmStatic
        fun decode(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            out[0] = ""
        }
    }

    companion object {
        @JvmField
        var instance: ClientProvider? = null

        @JvmStatic
        fun current(): ClientProvider? = instance
    }
}
