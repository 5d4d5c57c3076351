/*
 * Holds a certificate as its signed body, signature algorithm and signature, parsed from a
 * three-element ASN.1 sequence. getInstance returns an existing instance as is, parses anything
 * else, and maps null to null.
 */
package x509.crl;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.asn1.x509.TBSCertificateStructure;

public final class CertificateStructure extends ASN1Object
{
	public ASN1Sequence sequence;

	public TBSCertificateStructure tbsCertificate;
	public PairedSequence           signatureAlgorithm;
	public ASN1BitString                       signature;

	public static CertificateStructure getInstance(
			Object  obj)
	{
		if (obj instanceof CertificateStructure)
		{
			return (CertificateStructure)obj;
		}
		else if (obj != null)
		{
			return new CertificateStructure(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public CertificateStructure(
			ASN1Sequence                  seq)
	{
		// The original sequence is kept and returned as the encoding, so reassigning the parsed
		// fields never changes what toASN1Primitive yields.
		this.sequence = seq;

		// Sizes other than 3 throw IllegalArgumentException, for example a 4-element sequence.
		if (seq.size() == 3)
		{
			ASN1Encodable first = seq.getObjectAt(0);
			tbsCertificate = first instanceof TBSCertificateStructure ? (TBSCertificateStructure)first : first != null ? new TBSCertificateStructure(ASN1Sequence.getInstance(first)) : null;
			signatureAlgorithm = PairedSequence.getInstance(seq.getObjectAt(1));
			signature = ASN1BitString.getInstance(seq.getObjectAt(2));
		}
		else
		{
			throw new IllegalArgumentException("sequence wrong size for a certificate");
		}
	}

	public final ASN1Primitive toASN1Primitive()
	{
		return sequence;
	}
}
