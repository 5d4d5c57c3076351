/*
 * Wraps an ASN.1 sequence of CRL distribution points, encodes it back unchanged, and prints each
 * point on its own indented line.
 */
package x509.crl;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.util.Strings;

public final class CRLDistributionPoints extends ASN1Object
{
	public ASN1Sequence points;

	public CRLDistributionPoints(
			ASN1Sequence  seq)
	{
		points = seq;
	}

	public final ASN1Primitive toASN1Primitive()
	{
		return points;
	}

	public String toString()
	{
		StringBuffer         buf = new StringBuffer();
		String nl = Strings.lineSeparator();
		buf.append("CRLDistPoint:");
		buf.append(nl);
		DistributionPoint[] dp = new DistributionPoint[this.points.size()];
		// Each element must be null, a DistributionPoint, or a sequence parsed into one; any other
		// type throws IllegalArgumentException before anything is returned.
		for (int i = 0; i != this.points.size(); i++)
		{
			ASN1Encodable obj = this.points.getObjectAt(i);
			if (obj == null || obj instanceof DistributionPoint)
			{
				dp[i] = (DistributionPoint)obj;
			}
			else if (obj instanceof ASN1Sequence)
			{
				dp[i] = new DistributionPoint((ASN1Sequence)obj);
			}
			else
			{
				throw new IllegalArgumentException("Invalid DistributionPoint: " + obj.getClass().getName());
			}
		}
		// Null entries print as the word null, and an empty sequence yields only the header line.
		for (int i = 0; i != dp.length; i++)
		{
			buf.append("    ");
			buf.append(dp[i]);
			buf.append(nl);
		}
		return buf.toString();
	}
}
