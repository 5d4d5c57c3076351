package app.logging;

/** Holds the secure element's current chunk bundle. */
public interface BundleProvider {
    ChunkBundle getBundle();

    /** Replaces the bundle with an empty one. */
    void setBundle();

    boolean setChunks(byte[][] chunks);
}
