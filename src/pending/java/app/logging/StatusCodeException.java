package app.logging;

import kotlin.Pair;

public final class StatusCodeException extends BaseParams {
    public StatusCodeException(int i) {
        super(ApduErrorCodes.ErrorCode.UNKNOWN, new Pair[]{new Pair<>(StringDecoder.appendChars("", (char) (CharKeyD.codeA() ^ 0x9c699781), (char) (CharKeyC.codeC() ^ 0x7f185eed)), Integer.valueOf(i))});
    }
}
