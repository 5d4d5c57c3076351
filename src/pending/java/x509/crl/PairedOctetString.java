package x509.crl;

import j8.b0_2;
import j8.h_2;
import j8.m1_2;
import j8.q1_2;
import j8.s_2;
import j8.v_2;
import j8.y_2;

import java.util.Enumeration;

public final class PairedOctetString extends s_2
{
	public PairedSequence identifier;
	public byte[] octets;

	public PairedOctetString(
			b0_2  seq)
	{
		// Reads the first two elements in order. Fewer than two makes nextElement throw; extra
		// elements are ignored.
		Enumeration e = seq.h();

		identifier = PairedSequence.getInstance(e.nextElement());
		octets = v_2.getInstance(e.nextElement()).getOctets();
	}

	public PairedOctetString(
			PairedSequence algorithmIdentifier,
			byte[]               octets)
	{
		this.octets = sa.a_2.a(octets);
		this.identifier = algorithmIdentifier;
	}

	public final y_2 toASN1Primitive()
	{
		// Writes the identifier first and the octets second, matching the order the parsing
		// constructor reads.
		h_2 v = new h_2(2);

		v.a(identifier);
		v.a(new m1_2(octets));

		return new q1_2(v);
	}
}
