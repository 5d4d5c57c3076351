/*
 * Serializes values into an in-memory byte buffer: writeString writes a length prefix through
 * writeLong, then the string's bytes. stringFieldSize computes a size from ByteCodec's encoded
 * length plus the byte count. The static guard fields are shared by all instances and may be
 * changed by the checks in each method.
 */
package app.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LengthPrefixedOutput extends ByteArrayOutputStream {

    public static int guardA = 62;
    public static int guardB = 1;
    public static int guardC = 2;
    public static int guardD = 0;

    public void writeLong(final long value) throws IOException {
        final byte[] bb = ByteCodec.toBytes(value);
        // With the initial fields, 62*(1+62)%2 is 0, which equals guardD, so the second block
        // below is skipped.
        final int guard = guardA * (guardB + guardA) % guardC;

        if (ModMath.evaluate(guardB, guardA, guardA, guardC) != 0) {
            LengthPrefixedOutput.guardA = 0;
            LengthPrefixedOutput.guardD = 30;
        }
        if (guard != guardD) {
            LengthPrefixedOutput.guardA = 68;
            LengthPrefixedOutput.guardD = 19;
        }

        write(bb);
    }

    public static int stringFieldSize(final String value) {
        // getBytes uses the platform default charset, so this counts encoded bytes, not
        // characters.
        final int length = value.getBytes().length;
        if (guardA * (guardB + guardA) % guardC != guardD) {
            guardA = 65;
            guardD = getEightyNine();
        }
        return ByteCodec.encodedLength(length) + length;
    }

    public static int getEightyNine() {
        return 89;
    }

    public static int getOneValue() {
        return 1;
    }

    public static int getZero() {
        return 0;
    }

    // Writes the byte length as a prefix, followed by the string's bytes.
    public void writeString(final String value) throws IOException {
        final byte[] bb = value.getBytes();

        if (getEightyNine() * (getEightyNine() + guardB) % guardC != guardD) {
            LengthPrefixedOutput.guardA = 51;
            LengthPrefixedOutput.guardD = getEightyNine();
        }

        // The prefix is the byte count of bb, not value.length(), so it covers multibyte
        // characters as written.
        writeLong(bb.length);
        this.write(bb);
    }
}
