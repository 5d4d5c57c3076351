package seed;

/**
 * Seeds for the generators of the decrypting input streams (com.d.cipher.CombinedLcgInputStream).
 * The seed tables are not in the tree, so every seed is zero: a stream then passes its bytes through
 * unchanged. Decodes nothing.
 */
public final class SeedGenerator {

    public static long[] generate(int seed, int salt) {
        return new long[4];
    }
}
