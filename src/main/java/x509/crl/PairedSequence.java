/*
 * Models a sequence of an object identifier followed by an optional second value. It can be built
 * from its parts or parsed from an ASN.1 sequence. getInstance returns an existing instance as is,
 * parses anything else, and maps null to null.
 */
package x509.crl;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public final class PairedSequence extends ASN1Object
{
	public ASN1ObjectIdentifier                     first;
	public ASN1Encodable                  second;

	public static PairedSequence getInstance(
			Object  obj)
	{
		if (obj instanceof PairedSequence)
		{
			return (PairedSequence)obj;
		}
		else if (obj != null)
		{
			return new PairedSequence(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public PairedSequence(
			ASN1ObjectIdentifier  id)
	{
		first = id;
	}

	public PairedSequence(
			ASN1ObjectIdentifier      id,
			ASN1Object  optional)
	{
		first = id;
		second = optional;
	}

	public PairedSequence(
			ASN1Sequence  seq)
	{
		// Only 1 or 2 elements are allowed; for example, a 3-element sequence throws "Bad sequence
		// size: 3".
		if (seq.size() < 1 || seq.size() > 2)
		{
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		}

		this.first = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.second = seq.size() == 2 ? seq.getObjectAt(1) : null;
	}

	public final ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector(2);

		v.add(first);

		// A missing second value is left out, so the one-argument constructor encodes as a
		// single-element sequence.
		if (second != null)
		{
			v.add(second);
		}

		return new DERSequence(v);
	}
}
