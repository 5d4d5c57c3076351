package app.logging;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import j8.b0_2;
import j8.o_2;
import j8.p_2;

public class AuthInfo {

    public static final SeosTag TAG = new SeosTag(65281);

    public static AuthInfo parse(byte[] data) {
        final String errorPrefix = StringDecoder.decodeTwo("",
                (char) (DecodeKeySeed.value() ^ 0xe746d20e),
                (char) (DecodeKeyMask.value() ^ 0x9c699739));
        try (o_2 o = new o_2(data)) {
            b0_2 infoSequence = (((b0_2) o.readObject()));

            Enumeration infoSequenceItems = infoSequence.h();
            int version = (((p_2) infoSequenceItems.nextElement())).e().intValue();
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR, errorPrefix + version);
            }
            p_2 labelItem = (((p_2) infoSequenceItems.nextElement()));
            p_2 countItem = (((p_2) infoSequenceItems.nextElement()));
            return new AuthInfo(version, String.valueOf(new BigInteger(1, labelItem.a_5)),
                    new BigInteger(1, countItem.a_5).intValue());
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
        return this != EMPTY;
    }

    public int getCount() {
        return count;
    }

    public int getVersion() {
        return version;
    }
}
