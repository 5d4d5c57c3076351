/*
 * Groups decoder entries under named buckets kept in first-use order. getOrCreateEntries registers
 * a bucket and hands out its entry list, and getResourceClasses walks the buckets in that order to
 * collect resource classes. Both methods lock on the instance.
 */
package app.registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LoaderRegistry {

    public final ArrayList buckets = new ArrayList();

    public final HashMap entriesByBucket = new HashMap();

    /**
     * Collects each distinct resource class whose entry accepts cls as data and is assignable to
     * cls2, keeping first-seen order. For example, with cls2 set to Object, every resource class
     * of a matching entry is returned.
     */
    public final synchronized ArrayList getResourceClasses(Class cls, Class cls2) {
        ArrayList arrayList = new ArrayList();
        Iterator it = buckets.iterator();
        while (it.hasNext()) {
            List list = (List) entriesByBucket.get((String) it.next());
            if (list != null) {
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    Entry entry = (Entry) it2.next();
                    if (entry.dataClass.isAssignableFrom(cls) && cls2.isAssignableFrom(entry.resourceClass)) {
                        if (!arrayList.contains(entry.resourceClass)) {
                            arrayList.add(entry.resourceClass);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the stored list itself, so entries the caller adds show up in later
     * getResourceClasses calls; a name already present is not added again.
     */
    public final synchronized List<Entry<?, ?>> getOrCreateEntries(String str) {
        List list;
        if (!buckets.contains(str)) {
            buckets.add(str);
        }
        list = (List) entriesByBucket.get(str);
        if (list == null) {
            list = new ArrayList();
            entriesByBucket.put(str, list);
        }
        return list;
    }

    public static final class Entry<T, R> {

        public final Class<T> dataClass;

        public final Class<R> resourceClass;

        public final ResourceDecoder<T, R> decoder;

        public Entry(Class<T> cls, Class<R> cls2, ResourceDecoder<T, R> decoder) {
            this.dataClass = cls;
            this.resourceClass = cls2;
            this.decoder = decoder;
        }
    }
}
