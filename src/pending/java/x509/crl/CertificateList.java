package x509.crl;

import j8.b0_2;
import j8.e1;
import j8.g_2;
import j8.h_2;
import j8.q1_2;
import j8.y_2;

import java.util.Enumeration;

import x509.crl.s_2;

/**
 * Unqualified s_2 here is the imported x509.crl.s_2; the superclass is the j8 one.
 */
public final class CertificateList extends j8.s_2
{
    public s_2  tbsCertList;
    public PairedSequence algID;
    public e1             sig;
    public boolean hashCodeComputed;
    public int hashCodeValue;
    public CertificateList(b0_2 seq)
    {
        hashCodeComputed = false;

        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for CertificateList");
        }

        g_2 first = seq.g(0);
        this.tbsCertList = first instanceof s_2 ? (s_2)first : first != null ? new s_2(b0_2.f(first)) : null;
        this.algID = PairedSequence.getInstance(seq.g(1));
        this.sig = e1.h(seq.g(2));
    }

    public final Enumeration getRevokedCertificates()
    {
        b0_2 revoked = this.tbsCertList.a_8;
        // If the revoked list is absent, an s_2.b_2 enumeration is returned instead of null.
        return revoked == null ? new s_2.b_2() : new s_2.c_2(revoked.h());
    }

    public final int hashCode()
    {
        // The hash is computed once and cached. Later changes to these public fields do not alter
        // it.
        if (!hashCodeComputed)
        {
            hashCodeValue = super.hashCode();
            hashCodeComputed = true;
        }
        return hashCodeValue;
    }

    public final y_2 toASN1Primitive()
    {
        // Encoding is rebuilt from the fields in order: tbsCertList, algID, sig.
        h_2 v = new h_2(3);

        v.a(tbsCertList);
        v.a(algID);
        v.a(sig);

        return new q1_2(v);
    }
}
