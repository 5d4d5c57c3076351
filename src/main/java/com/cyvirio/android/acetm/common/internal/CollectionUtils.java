package com.cyvirio.android.acetm.common.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Lets the tasks walk a parameter value that holds several items (a collection or an array).
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isCollection(Object value) {
        return value instanceof Collection || value instanceof Object[];
    }

    public static Iterable<?> toIterable(Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> empty = new ArrayList<>();
        return empty;
    }
}
