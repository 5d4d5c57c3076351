package x509.crl;

import j8.p_2;
import j8.s_2;
import j8.y_2;

import java.math.BigInteger;

public final class CRLNumber extends s_2
{
    // CRLNumber ::= INTEGER (0..MAX)

    public BigInteger number;

    public CRLNumber(BigInteger number)
    {
        // Rejects a number below the bound in sa.b_2.a; a number equal to the bound passes.
        if (sa.b_2.a.compareTo(number) > 0)
        {
            throw new IllegalArgumentException("Invalid CRL number : not in (0..MAX)");
        }

        this.number = number;
    }

    public final y_2 toASN1Primitive()
    {
        return new p_2(number);
    }

    public String toString()
    {
        return "CRLNumber: " + number;
    }
}
