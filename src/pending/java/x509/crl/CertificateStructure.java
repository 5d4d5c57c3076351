package x509.crl;

import j8.b0_2;
import j8.c_2;
import j8.g_2;
import j8.s_2;
import j8.y_2;

import x509.crl.t_2;

public final class CertificateStructure extends s_2
{
	public b0_2 sequence;

	public t_2 tbsCertificate;
	public PairedSequence           signatureAlgorithm;
	public c_2                       signature;

	public static CertificateStructure getInstance(
			Object  obj)
	{
		if (obj instanceof CertificateStructure)
		{
			return (CertificateStructure)obj;
		}
		else if (obj != null)
		{
			return new CertificateStructure(b0_2.f(obj));
		}

		return null;
	}

	public CertificateStructure(
			b0_2                  seq)
	{
		// The parsed sequence is kept, so encoding returns it as-is, and later field changes are
		// not reflected.
		this.sequence = seq;

		if (seq.size() == 3)
		{
			g_2 first = seq.g(0);
			// A null first element leaves tbsCertificate null.
			tbsCertificate = first instanceof t_2 ? (t_2)first : first != null ? new t_2(b0_2.f(first)) : null;
			signatureAlgorithm = PairedSequence.getInstance(seq.g(1));
			signature = c_2.f(seq.g(2));
		}
		else
		{
			throw new IllegalArgumentException("sequence wrong size for a certificate");
		}
	}

	public final y_2 toASN1Primitive()
	{
		return sequence;
	}
}
