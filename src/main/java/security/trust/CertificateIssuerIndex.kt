/*
 * Groups CA certificates by subject principal, then finds a certificate's issuer among the CAs
 * whose subject matches its issuer principal. Each candidate is checked by verifying the
 * certificate's signature, in insertion order. Equality and the hash depend only on that map.
 */
package security.trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex(vararg caCerts: X509Certificate) : PreferenceStore {
  @JvmField
  val issuersByPrincipal = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

  init {
    for (caCert in caCerts) {
      val principal = caCert.subjectX500Principal
      // CAs that share a subject go into one set. Equal certificates are stored once.
      val certs = issuersByPrincipal.getOrPut(principal) { LinkedHashSet() }
      certs.add(caCert)
    }
  }

  override fun findIssuer(cert: X509Certificate): X509Certificate? {
    val issuerPrincipal = cert.issuerX500Principal
    val issuers = issuersByPrincipal[issuerPrincipal] ?: return null
    for (issuer in issuers) {
      try {
        // verify throws on a mismatch, so the first CA whose key verifies is returned; if none
        // does, the result is null.
        cert.verify(issuer.publicKey)
        return issuer
      } catch (e: Exception) {
        // Next CA
      }
    }
    return null
  }

  override fun equals(other: Any?): Boolean {
    return other === this ||
            other is CertificateIssuerIndex &&
            other.issuersByPrincipal == issuersByPrincipal
  }

  override fun hashCode(): Int = issuersByPrincipal.hashCode()
}
