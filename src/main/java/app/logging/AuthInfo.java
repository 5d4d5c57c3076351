/*
 * Parses an ASN.1 sequence of three integers (version, label and count) into an immutable AuthInfo
 * value. parse reads the first object as a sequence and rejects any version other than 1 with an
 * ApiException. It turns the label integer's positive value into a decimal string and narrows the
 * count to int. Read failures become an ApiException with an INTERNAL_ERROR code, and EMPTY is a
 * sentinel that isValid checks by identity.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class AuthInfo {

    public static final SeosTag TAG = new SeosTag(65281);

    public static AuthInfo parse(byte[] data) {
        // The prefix is built on every call and has the rejected version number appended to it.
        final String errorPrefix = StringDecoder.decodeTwo("",
                (char) (DecodeKeySeed.value() ^ 0xe746d20e),
                (char) (DecodeKeyMask.value() ^ 0x9c699739));
        try (ASN1InputStream o = new ASN1InputStream(data)) {
            ASN1Sequence infoSequence = (((ASN1Sequence) o.readObject()));

            Enumeration infoSequenceItems = infoSequence.getObjects();
            int version = (((ASN1Integer) infoSequenceItems.nextElement())).getValue().intValue();
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR, errorPrefix + version);
            }
            ASN1Integer labelItem = (((ASN1Integer) infoSequenceItems.nextElement()));
            ASN1Integer countItem = (((ASN1Integer) infoSequenceItems.nextElement()));
            // Items after the third are ignored, and a cast failure on a non-integer item is not
            // an IOException, so the handler below does not wrap it.
            return new AuthInfo(version, String.valueOf(labelItem.getPositiveValue()),
                    countItem.getPositiveValue().intValue());
        } catch (IOException ioException) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, ioException,
                    StringDecoder.decodeThree("",
                            (char) (DecodeKeyBase.value() ^ 0x7562d),
                            (char) (DecodeKeyBase.value() ^ 0x756b4),
                            (char) (DecodeKeySeed.value() ^ 0xe746d24b)));
        }
    }

    public static final AuthInfo EMPTY = new AuthInfo(1, null, -1);

    private final int version;
    private final String label;
    private final int count;

    public AuthInfo(int version, String label, int count) {
        this.version = version;
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public boolean isValid() {
        // This is an identity check, so an AuthInfo built with the same field values as EMPTY
        // still counts as valid.
        return this != EMPTY;
    }

    public int getCount() {
        return count;
    }

    public int getVersion() {
        return version;
    }
}
