/*
 * Keeps encoder entries in registration order and returns the first one whose data class accepts
 * the requested class.
 */
package app.registry;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;

public final class EncoderRegistry {

    public final ArrayList entries = new ArrayList();

    /**
     * Matches by isAssignableFrom, so an entry for a supertype serves its subclasses; for example,
     * an Object entry matches String. Returns null if nothing matches.
     */
    public final synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> cls) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            if (entry.dataClass.isAssignableFrom(cls)) {
                return entry.encoder;
            }
        }
        return null;
    }

    public static final class Entry<T> {

        public final Class<T> dataClass;

        public final ResourceEncoder<T> encoder;

        public Entry(Class<T> cls, ResourceEncoder<T> encoder) {
            this.dataClass = cls;
            this.encoder = encoder;
        }
    }
}
