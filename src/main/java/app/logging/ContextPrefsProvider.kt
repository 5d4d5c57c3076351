package app.logging

import android.content.Context
import java.security.SecureRandom

/** Key source of the SDK's stores: a fresh 128-bit key; subclasses keep theirs (KeyStorage2). */
open class ContextPrefsProvider(protected val context: Context) {
    open fun getKey(): ByteArray = generateKey()

    fun generateKey(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }
}
