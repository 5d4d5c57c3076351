package analytics.tracking;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

public final class SharedCache {

    @NotNull
    public static final LinkedHashMap entries = new LinkedHashMap<>();

    // Steps both counters; an even second result throws instead of returning the map.
    public static LinkedHashMap getEntries() {
        int i = marker;
        // This equals marker + 75, so with marker at 55 after class init, cursor becomes 130 % 128
        // = 2.
        int i2 = (i ^ 75) + ((i & 75) << 1);
        cursor = i2 % 128;
        int i4 = i2 % 2;
        LinkedHashMap result = entries;
        int i5 = cursor;
        // This equals cursor + 13; from cursor 2 it gives 15, which is odd, so the first call
        // returns the map.
        int i6 = (i5 ^ 13) + ((i5 & 13) << 1);
        marker = i6 % 128;
        if ((i6 % 2 == 0 ? 1 : 0) != 1) {
            return result;
        }
        throw null;
    }

    public static int cursor = 0;
    public static int marker = 1;

    // Seeds the counters; an even result throws.
    static {
        int i = cursor;
        // Both steps together add 55; with cursor at 0, marker becomes 55, which is odd, so class
        // init does not throw.
        int i2 = (i & 56) + (i | 56);
        int i3 = ~i2 + ((i2 & ~0) << 1);
        marker = i3 % 128;
        if ((i3 % 2 == 0 ? 11 : 6) == 11) {
            throw null;
        }
    }
}
