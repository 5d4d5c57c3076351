/*
 * Holds an insertion-ordered map of entries per instance; DefaultRegistry exposes one shared
 * instance, and Marker is an empty typed interface.
 */
package app.viewmodel;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRegistry {

    @NotNull
    public final LinkedHashMap entries = new LinkedHashMap<>();

    public static final class DefaultRegistry extends AbstractRegistry {
        @NotNull
        public static final DefaultRegistry INSTANCE = new DefaultRegistry();
    }

    public interface Marker<T> {
    }
}
