/*
 * Holds a raw list of Entry pairs, each tying a data class to a Glide Encoder for it, with no
 * methods of its own.
 */
package app.registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;

public final class TypeRegistry {
    public final ArrayList entries = new ArrayList();

    public static final class Entry<T> {

        public final Class<T> dataClass;

        public final Encoder<T> encoder;

        public Entry(Class<T> cls, Encoder<T> encoder) {
            this.dataClass = cls;
            this.encoder = encoder;
        }
    }
}
