package x509.crl;

import j8.b0_2;
import j8.g_2;
import j8.h_2;
import j8.q1_2;
import j8.s_2;
import j8.u;
import j8.y_2;

public final class PairedSequence extends s_2
{
	public u                     first;
	public g_2                  second;

	/**
	 * Null input gives null; any other object is parsed as a sequence.
	 */
	public static PairedSequence getInstance(
			Object  obj)
	{
		if (obj instanceof PairedSequence)
		{
			return (PairedSequence)obj;
		}
		else if (obj != null)
		{
			return new PairedSequence(b0_2.f(obj));
		}

		return null;
	}

	public PairedSequence(
			u  id)
	{
		first = id;
	}

	public PairedSequence(
			u      id,
			s_2  optional)
	{
		first = id;
		second = optional;
	}

	public PairedSequence(
			b0_2  seq)
	{
		// Only one or two elements are accepted; the second is optional.
		if (seq.size() < 1 || seq.size() > 2)
		{
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		}

		this.first = u.h(seq.g(0));
		this.second = seq.size() == 2 ? seq.g(1) : null;
	}

	public final y_2 toASN1Primitive()
	{
		h_2 v = new h_2(2);

		v.a(first);

		// A null second element is left out, so a one-element input encodes back to one element.
		if (second != null)
		{
			v.a(second);
		}

		return new q1_2(v);
	}
}
