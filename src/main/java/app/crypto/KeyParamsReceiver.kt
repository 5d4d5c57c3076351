package app.crypto

import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import java.math.BigInteger

/** An EC Diffie-Hellman agreement: given its private key, it computes the shared value with a public key. */
interface KeyParamsReceiver {
    fun setParameters(params: CipherParameters)
    fun calculateAgreement(publicPoint: ECPublicKeyParameters): BigInteger
}
