/*
 * Models a private-key structure as an ASN.1 sequence with version, private-key set and algorithm
 * in fixed order, then an optional tag 0 parameters set, an optional tag 1 public key and an
 * untagged attributes set. Parsing reads the fixed elements in turn and sorts the rest by tag.
 * Encoding writes them back in the same order inside a BERSequence, with implicit tags on the
 * optional sets.
 */
package app.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import java.util.Enumeration;

public final class EcPrivateKeyStructure extends ASN1Object implements PKCSObjectIdentifiers {
    public ASN1Integer version;
    public AlgorithmWithParameters algorithm;
    public ASN1Set privateKey;
    public ASN1Set parameters;
    public ASN1Set publicKey;
    public ASN1Set attributes;

    public EcPrivateKeyStructure(ASN1Sequence seq)
    {
        Enumeration e = seq.getObjects();

        version = (ASN1Integer)e.nextElement();

        privateKey = (ASN1Set)e.nextElement();

        // The sequence must hold at least three elements, or nextElement throws. An existing
        // AlgorithmWithParameters is kept as it is, and any other object is parsed as a sequence.
        Object obj = e.nextElement();
        if (obj instanceof AlgorithmWithParameters)
        {
            algorithm = (AlgorithmWithParameters)obj;
        }
        else if (obj != null) {
            algorithm = new AlgorithmWithParameters(ASN1Sequence.getInstance(obj));
        } else {
            algorithm = null;
        }

        // Tagged elements are read implicitly, so the context tag replaces the SET tag. A repeated
        // tag or a second untagged set overwrites the earlier value, and any tag other than 0 or 1
        // throws.
        while (e.hasMoreElements())
        {
            ASN1Primitive obj2 = (ASN1Primitive)e.nextElement();
            if (obj2 instanceof ASN1TaggedObject){
                ASN1TaggedObject o = (ASN1TaggedObject)obj2;
                switch (o.getTagNo())
                {
                    case 0:
                        parameters = ASN1Set.getInstance(o, false);
                        break;
                    case 1:
                        publicKey = ASN1Set.getInstance(o, false);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown tag value " + o.getTagNo());
                }
            }else {
                attributes = (ASN1Set) obj2;
            }
        }
    }

    /**
     * publicKey is always null from this constructor, so its encoding never contains a tag 1
     * element.
     */
    public EcPrivateKeyStructure(ASN1Integer version, DERSet privateKey, AlgorithmWithParameters algorithm, DERSet parameters, DERSet attrs)
    {
        this.version = version;
        this.privateKey = privateKey;
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.publicKey = null;
        this.attributes = attrs;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(6);

        v.add(version);
        v.add(privateKey);
        v.add(algorithm);
        if (parameters != null) {
            v.add(new DERTaggedObject(false, 0, parameters));
        }
        if (publicKey != null) {
            v.add(new DERTaggedObject(false, 1, publicKey));
        }
        if (attributes != null) {
            v.add(attributes);
        }

        return new BERSequence(v);
    }
}
