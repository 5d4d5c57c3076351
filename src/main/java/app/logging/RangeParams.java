/*
 * Error parameters holding two integers. Both are handed to BaseParams as pairs under the UNKNOWN
 * error code and are also kept in fields so callers can read them directly.
 */
package app.logging;

import kotlin.Pair;

public final class RangeParams extends BaseParams {
    private final int first;
    private final int second;

    public RangeParams(int i, int i2) {
        // The first pair holds i and the second holds i2, each boxed with Integer.valueOf; the
        // first element of each pair is a string built at run time.
        super(FieldTypes.ErrorCode.UNKNOWN, new Pair[]{new Pair<>(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699753), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d24c)), Integer.valueOf(i)), new Pair<>(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d291), (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x75648), (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee6)), Integer.valueOf(i2))});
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
