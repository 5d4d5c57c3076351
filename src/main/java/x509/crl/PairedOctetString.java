/*
 * Pairs an algorithm identifier with raw bytes, read from or written as a two-element DER sequence
 * of that identifier and an octet string.
 */
package x509.crl;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import java.util.Enumeration;

import org.bouncycastle.util.Arrays;

public final class PairedOctetString extends ASN1Object
{
	public PairedSequence identifier;
	public byte[] octets;

	public PairedOctetString(
			ASN1Sequence  seq)
	{
		// Only the first two elements are read, in order; any later elements are ignored.
		Enumeration e = seq.getObjects();

		identifier = PairedSequence.getInstance(e.nextElement());
		octets = ASN1OctetString.getInstance(e.nextElement()).getOctets();
	}

	public PairedOctetString(
			PairedSequence algorithmIdentifier,
			byte[]               octets)
	{
		// The byte array is cloned, so later changes to the caller's array do not reach this
		// object.
		this.octets = Arrays.clone(octets);
		this.identifier = algorithmIdentifier;
	}

	public final ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector(2);

		v.add(identifier);
		v.add(new DEROctetString(octets));

		return new DERSequence(v);
	}
}
