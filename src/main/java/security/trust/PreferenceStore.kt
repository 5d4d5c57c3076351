package security.trust

import java.security.cert.X509Certificate

/** An index of trusted CA certificates: finds the CA that issued and signed a certificate. */
interface PreferenceStore {
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
