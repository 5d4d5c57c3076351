package x509.crl;

import j8.b0_2;
import j8.g_2;
import j8.s_2;
import j8.y_2;

import x509.crl.i_2;

public final class CRLDistributionPoints extends s_2
{
	public b0_2 points;

	public CRLDistributionPoints(
			b0_2  seq)
	{
		points = seq;
	}

	/**
	 * Returns the wrapped sequence unchanged, not a rebuilt one.
	 */
	public final y_2 toASN1Primitive()
	{
		return points;
	}

	public String toString()
	{
		StringBuffer         buf = new StringBuffer();
		String nl = sa.f_2.a;
		buf.append("CRLDistPoint:");
		buf.append(nl);
		i_2[] dp = new i_2[this.points.size()];
		for (int i = 0; i != this.points.size(); i++)
		{
			g_2 obj = this.points.g(i);
			// Null elements are kept as null. Raw sequences are converted, and any other type
			// makes toString throw.
			if (obj == null || obj instanceof i_2)
			{
				dp[i] = (i_2)obj;
			}
			else if (obj instanceof b0_2)
			{
				dp[i] = new i_2((b0_2)obj);
			}
			else
			{
				throw new IllegalArgumentException("Invalid DistributionPoint: " + obj.getClass().getName());
			}
		}
		for (int i = 0; i != dp.length; i++)
		{
			buf.append("    ");
			buf.append(dp[i]);
			buf.append(nl);
		}
		return buf.toString();
	}
}
