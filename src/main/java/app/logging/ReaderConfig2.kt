/*
 * Builds a TsmClient by choosing which environments and timeouts reach the superclass constructor:
 * TsmEnvironments.DEFAULT with no arguments, one Environment wrapped in a list, or DEFAULT with
 * three timeouts and false.
 */
package app.logging

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger

class ReaderConfig2 : TsmClient {
    private val logger: Logger = LoggerCache.getLogger(ReaderConfig2::class.java)

    constructor() : super(TsmEnvironments.DEFAULT)

    constructor(environment: Environment) : super(listOf(environment)) {
        environment.displayName()
        environment.url()
        environment.publicKey()
        logger.javaClass
    }

    constructor(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) : super(
        TsmEnvironments.DEFAULT, connectTimeout, readTimeout, writeTimeout, false
    )

    companion object {
        // @JvmField exposes LOG_TAG to Java as a static field instead of through a getter.
        @JvmField
        val LOG_TAG: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756C0).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C6997FE.toInt()).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7F185EE6).toChar())
    }
}
