/*
 * Keeps transcoder entries and answers which target classes a data class can be turned into,
 * either directly or through a matching entry.
 */
package provisioning.crypto;

import java.util.ArrayList;

public final class TranscoderRegistry {

    public final ArrayList<Entry<?, ?>> entries = new ArrayList();

    public final synchronized ArrayList findTranscodeClasses(Class dataClass, Class transcodeClass) {
        ArrayList list = new ArrayList();
        // A data class that is already assignable to the target needs no transcoder, so only the
        // target is listed.
        if (transcodeClass.isAssignableFrom(dataClass)) {
            list.add(transcodeClass);
            return list;
        }
        ArrayList arrayList = entries;
        int size = arrayList.size();
        // Each matching entry adds the requested class itself, so the list may repeat it, and it
        // is empty when nothing matches. With a Bitmap data class, a byte[] target and a
        // Bitmap-to-byte[] entry, the list holds byte[] once.
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) arrayList.get(i);
            if (entry.dataClass.isAssignableFrom(dataClass)) {
                if (transcodeClass.isAssignableFrom(entry.transcodeClass)) {
                    list.add(transcodeClass);
                }
            }
        }
        return list;
    }

    public static final class Entry<Z, R> {
        public final Class<Z> dataClass;
        public final Class<R> transcodeClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public Entry(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }
    }
}
