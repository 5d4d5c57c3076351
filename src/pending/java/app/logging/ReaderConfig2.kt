package app.logging

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger
import app.collections.ProxyLists

class ReaderConfig2 : TsmClient {
    private val logger: Logger = LoggerFactory2.getLogger(ReaderConfig2::class.java)

    constructor() : super(TsmEnvironments.DEFAULT)

    constructor(environment: Environment) : super(ProxyLists.forEnvironment(environment)) {
        environment.displayName()
        environment.url()
        environment.publicKey()
        logger.javaClass
    }

    constructor(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) : super(
        TsmEnvironments.DEFAULT, connectTimeout, readTimeout, writeTimeout, false
    )

    companion object {
        @JvmField
        val LOG_TAG: String = StringDecoder.appendCharsLong("", (CharKeyProviderC.codeB() xor 0x756C0).toChar(), (CharKeyProviderD.codeA() xor 0x9C6997FE.toInt()).toChar(), (CharKeyProviderB.codeC() xor 0x7F185EE6).toChar())
    }
}
