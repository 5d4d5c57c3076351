package app.logging;

import kotlin.Pair;

public final class RangeParams extends BaseParams {
    private final int first;
    private final int second;

    public RangeParams(int i, int i2) {
        super(ApduErrorCodes.ErrorCode.UNKNOWN, new Pair[]{new Pair<>(StringDecoder.appendChars("", (char) (CharKeyD.codeA() ^ 0x9c699753), (char) (CharKeyA.codeD() ^ 0xe746d24c)), Integer.valueOf(i)), new Pair<>(StringDecoder.appendCharsLong("", (char) (CharKeyA.codeD() ^ 0xe746d291), (char) (KeyTableD.codeB() ^ 0x75648), (char) (CharKeyC.codeC() ^ 0x7f185ee6)), Integer.valueOf(i2))});
        this.first = i;
        this.second = i2;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getFirst() {
        return this.first;
    }
}
