package app.collections;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the given collection by reference, so iteration reflects later changes to it.
 */
public final class IterableAdapter implements app.iteration.AppHost<Object> {
    public final Iterable iterable;

    public IterableAdapter( Collection iterable) {
        this.iterable = iterable;
    }

    @Override // app.iteration.AppHost
    @NotNull
    public final Iterator<Object> iterator() {
        return this.iterable.iterator();
    }
}
