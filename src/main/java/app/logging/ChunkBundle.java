/*
 * Pairs an array of byte chunks with a header byte array, and passes both through ArrayUtils.copy
 * when built and again when read. createEmpty yields a bundle with no chunk rows and an empty
 * header. hasChunks and hasHeader each test for at least one entry. The getters and hasChunks
 * first evaluate a guard expression over the static fields. With the start values it equals guardC
 * (0), so the branch is skipped.
 */
package app.logging;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

import java.lang.reflect.Array;

public class ChunkBundle {

    public static int guardC;
    public static int guardD;
    public static int guardE;
    public static int guardF;
    static {
        guardC = 0;
        guardD = 2;
        guardE = 88;
        guardF = 1;
    }

    /**
     * Starts as a zero-by-zero array, which the constructor then overwrites.
     */
    private byte[][] chunks = (byte[][])  Array.newInstance(byte.class, 0, 0);
    private byte[] header = new byte[0];

    public ChunkBundle(byte[][] chunks, byte[] header) {
        this.chunks = ArrayUtils.copy(chunks);
        this.header = ArrayUtils.copy(header);
    }

    // Always ends in the inner catch and returns an empty bundle.
    public static ChunkBundle createEmpty() {
        try {
            while (true) {
                // A negative length throws NegativeArraySizeException on the first pass, so the
                // loop never repeats and control goes to the outer catch.
                int[] probe = new int[-1];
            }
        } catch (Exception ignored) {
            // Throwing null raises a NullPointerException, and the inner catch receives it.
            try { throw null; } catch (Exception e)
            {
                return new ChunkBundle(
                    (byte[][]) Array.newInstance(byte.class, 0, 0),
                    new byte[0]
                );
            }
        }
    }

    public static int guardOffset() {
        int offset = 62;
        return offset;
    }

    public boolean hasHeader() {
        return header != null && header.length > 0;
    }

    public byte[] getHeader() {
        // With the start values, (1+88)*88 = 7832 is even, so the remainder is 0 and the fields
        // stay unchanged.
        if ((guardF + guardE) * guardE % guardD != 0) {
            guardE = 48;
            guardC = 70;
        }
        try {
            return ArrayUtils.copy(header);
        } catch (Exception e)
        {
            throw e;
        }
    }

    public boolean hasChunks() {
        if (chunks != null) {
            int size = chunks.length;
            int guard = guardOffset();
            // guardOffset returns 62, so 62*(62+1) = 3906 leaves remainder 0, which equals
            // guardC's start value of 0.
            if (guardOffset() * (guard + guardF) % guardD != guardC) {
                guardE = 37;
                guardC = guardOffset();
            }
            // A non-null array with zero rows counts as having no chunks.
            if (size > 0) {
                return true;
            }
        }
        return false;
    }

    public byte[][] getChunks() {
        if ((guardF + guardE) * guardE % guardD != guardC) {
            guardE = guardOffset();
            guardC = 36;
        }

        return ArrayUtils.copy(chunks);
    }
}
