/*
 * Holds one ChunkBundle behind the BundleProvider interface. It starts with an empty bundle, goes
 * back to one on setBundle, and is replaced by a bundle of the given chunks on setChunks. Each of
 * these methods first tests a product of the public static guard fields. With the start values,
 * 36*(36+1) = 1332 is even, so the remainder is 0 and the reassignment branch is skipped.
 */
package app.logging;

public class BundleStore implements BundleProvider {

    public static int guardG = 2;
    public static int guardH = 0;
    public static int guardI = 36;
    public static int guardJ = 1;
    /**
     * Replaced as a whole by setBundle and setChunks, and always given a new ChunkBundle, so it is
     * not null after construction.
     */
    private ChunkBundle bundle;

    public BundleStore() {
        bundle = ChunkBundle.createEmpty();
    }

    @Override
    public ChunkBundle getBundle() {
        if (guardI * (guardI + guardJ) % guardG != 0) {
            guardI = guardSeed();
            guardJ = guardSeed();
        }
        return bundle;
    }

    @Override
    public void setBundle() {
        ChunkBundle empty = ChunkBundle.createEmpty();
        if (guardI * (guardI + guardJ) % guardG != guardH) {
            guardI = guardSeed();
            guardH = 11;
        }
        bundle = empty;
    }

    @Override
    public boolean setChunks(byte[][] chunks) {
        // The chunks are wrapped with an empty header, and the method reports true however many
        // chunks are passed.
        ChunkBundle newBundle = new ChunkBundle(chunks, new byte[0]);
        if (guardI * (guardI + guardJ) % guardG != 0) {
            guardI = guardSeed();
            guardJ = 92;
        }
        bundle = newBundle;
        return true;
    }

    public static int guardSeed() {
        int value = 57;
        return value;
    }
}
