/*
 * Parses a three-part certificate revocation list (signed body, signature algorithm, signature
 * bits) from an ASN.1 sequence. It re-encodes them as a DER sequence of the same three fields, in
 * that order.
 */
package x509.crl;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.TBSCertList;

public final class CertificateList extends ASN1Object
{
    public TBSCertList  tbsCertList;
    public PairedSequence algID;
    public DERBitString             sig;
    public boolean hashCodeComputed;
    public int hashCodeValue;
    public CertificateList(ASN1Sequence seq)
    {
        hashCodeComputed = false;

        // Any size other than exactly 3 is rejected; for example, a 2-element sequence throws
        // IllegalArgumentException.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for CertificateList");
        }

        ASN1Encodable first = seq.getObjectAt(0);
        // A null first element leaves tbsCertList null; any other non-TBSCertList value is read as
        // a sequence.
        this.tbsCertList = first instanceof TBSCertList ? (TBSCertList)first : first != null ? new TBSCertList(ASN1Sequence.getInstance(first)) : null;
        this.algID = PairedSequence.getInstance(seq.getObjectAt(1));
        this.sig = DERBitString.getInstance(seq.getObjectAt(2));
    }

    public final Enumeration getRevokedCertificates()
    {
        // If the revoked list is absent, an empty enumeration is returned instead of null.
        return this.tbsCertList.getRevokedCertificateEnumeration();
    }

    public final int hashCode()
    {
        // The hash is computed from the encoding on the first call and then reused, so later field
        // changes do not alter it.
        if (!hashCodeComputed)
        {
            hashCodeValue = super.hashCode();
            hashCodeComputed = true;
        }
        return hashCodeValue;
    }

    public final ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(3);

        v.add(tbsCertList);
        v.add(algID);
        v.add(sig);

        return new DERSequence(v);
    }
}
