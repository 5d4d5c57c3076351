/*
 * Holds RSASSA-PSS signature parameters: hash algorithm, mask generation algorithm, salt length
 * and trailer field. They default to SHA-1, MGF1 over that default hash, 20 and 1. Parsing sets
 * only the fields whose explicit tag appears and leaves the rest at their defaults. Encoding omits
 * every field equal to its default, so a default object encodes as an empty sequence.
 */
package app.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import x509.crl.PairedSequence;

public final class PssParameters extends ASN1Object {
    public static final PairedSequence DEFAULT_HASH_ALGORITHM     = new PairedSequence(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
    public static final PairedSequence DEFAULT_MASK_GEN_ALGORITHM = new PairedSequence(PKCSObjectIdentifiers.id_mgf1, DEFAULT_HASH_ALGORITHM);
    public static final ASN1Integer  DEFAULT_SALT_LENGTH        = new ASN1Integer(20L);
    public static final ASN1Integer  DEFAULT_TRAILER_FIELD      = new ASN1Integer(1L);

    public PairedSequence hashAlgorithm      = DEFAULT_HASH_ALGORITHM;
    public PairedSequence maskGenAlgorithm   = DEFAULT_MASK_GEN_ALGORITHM;
    public ASN1Integer saltLength          = DEFAULT_SALT_LENGTH;
    public ASN1Integer trailerField        = DEFAULT_TRAILER_FIELD;

    public PssParameters()
    {
    }

    public PssParameters(ASN1Sequence seq)
    {
        for (int i = 0; i != seq.size(); i++)
        {
            // Every element must be a tagged object or the cast throws; if a tag repeats, the
            // later element wins.
            ASN1TaggedObject tObj = (ASN1TaggedObject)seq.getObjectAt(i);

            switch (tObj.getTagNo())
            {
                case 0:
                    hashAlgorithm = PairedSequence.getInstance(ASN1Sequence.getInstance(tObj, true));
                    break;
                case 1:
                    maskGenAlgorithm = PairedSequence.getInstance(ASN1Sequence.getInstance(tObj, true));
                    break;
                case 2:
                    saltLength = ASN1Integer.getInstance(tObj, true);
                    break;
                case 3:
                    trailerField = ASN1Integer.getInstance(tObj, true);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag");
            }
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(4);

        // Each field is emitted only when it differs from its default. For example, a salt length
        // of 32 with the other fields at their defaults encodes as a sequence holding only [2]
        // INTEGER 32.
        if (!hashAlgorithm.equals(DEFAULT_HASH_ALGORITHM))
        {
            v.add(new DERTaggedObject(true, 0, hashAlgorithm));
        }

        if (!maskGenAlgorithm.equals(DEFAULT_MASK_GEN_ALGORITHM))
        {
            v.add(new DERTaggedObject(true, 1, maskGenAlgorithm));
        }

        if (!saltLength.equals(DEFAULT_SALT_LENGTH))
        {
            v.add(new DERTaggedObject(true, 2, saltLength));
        }

        if (!trailerField.equals(DEFAULT_TRAILER_FIELD))
        {
            v.add(new DERTaggedObject(true, 3, trailerField));
        }

        return new DERSequence(v);
    }
}
