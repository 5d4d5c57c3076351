package buffer;

/**
 * Byte buffer helpers: the copy chunk size and a view of a backing array.
 */
public final class BufferUtil {
    public static final int BUFFER_SIZE = 16384;

    private BufferUtil() {
    }

    /** The part of {@code array} from {@code offset} up to {@code limit}. */
    public static final class ArraySlice {
        public final byte[] array;
        public final int offset;
        public final int limit;

        public ArraySlice(byte[] array, int offset, int limit) {
            this.array = array;
            this.offset = offset;
            this.limit = limit;
        }
    }
}
