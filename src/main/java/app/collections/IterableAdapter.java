/*
 * Presents a collection as a Kotlin Sequence so sequence operators can walk it, handing each
 * iterator() call straight to the wrapped collection.
 */
package app.collections;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class IterableAdapter implements kotlin.sequences.Sequence<Object> {
    public final Iterable iterable;

    public IterableAdapter( Collection iterable) {
        this.iterable = iterable;
    }

    @Override // kotlin.sequences.Sequence
    @NotNull
    public final Iterator<Object> iterator() {
        return this.iterable.iterator();
    }
}
