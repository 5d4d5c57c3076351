/*
 * Builds DER sequences of three integers with BouncyCastle and passes them to AuthInfo.parse. A
 * version-1 sequence must give back its version, label and count, while a version-2 sequence or an
 * encoding cut short must each raise ApiException with the internal-error code.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import java.math.BigInteger;
import java.util.Arrays;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

/** TLV parsing of the authentication info a reader returns: well-formed, wrong version, truncated. */
public class AuthInfoTlvTest {

    /**
     * Encodes version, label and count, in that order, as one DER SEQUENCE of three INTEGERs; the
     * label is a long so values past int range still fit.
     */
    private static byte[] encode(int version, long label, int count) throws Exception {
        return new DERSequence(new ASN1Encodable[] {new ASN1Integer(version), new ASN1Integer(label),
                new ASN1Integer(count)}).getEncoded();
    }

    @Test
    public void parsesVersionLabelAndCount() throws Exception {
        AuthInfo info = AuthInfo.parse(encode(1, 0x1234L, 7));
        assertEquals(1, info.getVersion());
        // The label comes back as the decimal string of the integer, so 0x1234 is expected as
        // "4660".
        assertEquals(String.valueOf(BigInteger.valueOf(0x1234L)), info.getLabel());
        assertEquals(7, info.getCount());
    }

    @Test
    public void rejectsOtherVersionAndTruncatedInput() throws Exception {
        ApiException wrongVersion = assertThrows(ApiException.class, () -> AuthInfo.parse(encode(2, 1, 1)));
        assertEquals(InternalErrorCode.INTERNAL_ERROR, wrongVersion.getErrorCode());
        byte[] full = encode(1, 0x1234L, 7);
        ApiException truncated = assertThrows(ApiException.class,
                () -> AuthInfo.parse(Arrays.copyOf(full, full.length - 2)));
        assertEquals(InternalErrorCode.INTERNAL_ERROR, truncated.getErrorCode());
    }
}
