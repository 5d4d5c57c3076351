/*
 * Round-trips a three-element key structure through the algorithm wrapper's DER encoding and
 * compares the recovered parameters with the input.
 */
package app.asn1;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.Test;

/** The key structure wrapped in its algorithm: parsed, encoded and parsed back. */
public class EcPrivateKeyStructureTest {

    @Test
    public void structureWithoutTrailingAttributesEncodesAndParsesBack() throws IOException {
        // The elements are an INTEGER 1, an empty SET and a SEQUENCE holding the data OID. Nothing
        // follows them, which is the case under test.
        ASN1Sequence given = new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(1), new DERSet(), new DERSequence(PKCSObjectIdentifiers.data)});
        EcPrivateKeyStructure parsed = new EcPrivateKeyStructure(given);
        // signedData is only the wrapper's algorithm OID here; the parsed structure becomes its
        // parameters.
        byte[] encoded = new AlgorithmWithParameters(PKCSObjectIdentifiers.signedData, parsed).getEncoded();
        AlgorithmWithParameters back = new AlgorithmWithParameters(ASN1Sequence.getInstance(encoded));
        // ASN.1 objects compare by content, so equality means the structure re-encoded all three
        // elements unchanged.
        assertEquals(given, ASN1Sequence.getInstance(back.parameters));
    }
}
