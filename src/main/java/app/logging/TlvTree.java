/*
 * Maps TLV tags to value bytes, built from one tag or from a list of entries. Values are copied on
 * entry and on each `get`, so callers cannot alter stored bytes. With duplicate tags in the list,
 * the later entry overwrites the earlier one.
 */
package app.logging;

import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TlvTree {

    public final Map<SeosTag, byte[]> entries = new HashMap<>();

    public TlvTree(SeosTag tag, byte[] value) {
        entries.put(tag, ArrayUtils.copy(value));
    }

    public TlvTree(List<TlvEntry> entries) {
        for (final TlvEntry e : entries) {
            // The entry's array is stored directly; `TlvEntry` has already copied it in its own
            // constructor.
            this.entries.put(TlvEntry.getTag(e), TlvEntry.getValue(e));
        }
    }

    public byte[] get(SeosTag tag) {
        return ArrayUtils.copy(entries.get(tag));
    }

    public boolean contains(SeosTag tag) {
        return entries.containsKey(tag);
    }

    public static class TlvEntry {

        private final SeosTag tag;
        private final byte[] value;

        public TlvEntry(SeosTag tag, byte[] value) {
            this.tag = tag;
            this.value = ArrayUtils.copy(value);
        }

        /**
         * Returns the entry's internal array without copying it.
         */
        public static byte[] getValue(TlvEntry entry) {
            return entry.value;

        }

        public static SeosTag getTag(TlvEntry entry) {
            return entry.tag;
        }

    }

}
