package x509.crl;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public final class CRLNumber extends ASN1Object
{
    // CRLNumber ::= INTEGER (0..MAX)

    public BigInteger number;

    public CRLNumber(BigInteger number)
    {
        // Rejects a number below the bound in BigIntegers.ZERO; a number equal to the bound passes.
        if (BigIntegers.ZERO.compareTo(number) > 0)
        {
            throw new IllegalArgumentException("Invalid CRL number : not in (0..MAX)");
        }

        this.number = number;
    }

    public final ASN1Primitive toASN1Primitive()
    {
        return new ASN1Integer(number);
    }

    public String toString()
    {
        return "CRLNumber: " + number;
    }
}
