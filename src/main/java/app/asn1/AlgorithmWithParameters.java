/*
 * Holds an algorithm OID with optional parameters and converts it to and from an ASN.1 sequence:
 * the OID first, then the parameters under context tag 0. The sequence constructor records whether
 * its input was a BERSequence, and encoding emits a BERSequence when that flag is true and a
 * DLSequence otherwise.
 */
package app.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.util.Enumeration;

public final class AlgorithmWithParameters extends ASN1Object implements PKCSObjectIdentifiers {
    public ASN1ObjectIdentifier algorithm;
    public ASN1Encodable parameters;
    public boolean derEncoded = true;

    public AlgorithmWithParameters(ASN1Sequence sequence) {
        Enumeration enumeration = sequence.getObjects();

        this.algorithm = (ASN1ObjectIdentifier) enumeration.nextElement();

        if (enumeration.hasMoreElements()) {
            // The second element must be tagged or the cast throws; its tag number is not checked.
            this.parameters = ((ASN1TaggedObject) enumeration.nextElement()).getObject();
        }

        derEncoded = sequence instanceof BERSequence;
    }

    /**
     * Leaves derEncoded at its default true, so this object always encodes as a BERSequence.
     */
    public AlgorithmWithParameters(ASN1ObjectIdentifier algorithm, EcPrivateKeyStructure params) {
        this.algorithm = algorithm;
        this.parameters = params;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(2);

        v.add(algorithm);

        if (parameters != null) {
            v.add(new BERTaggedObject(0, parameters));
        }

        if (derEncoded) {
            return new BERSequence(v);
        }

        return new DLSequence(v);
    }
}
