/*
 * Checked exception carrying a message and an optional cause; the one-argument constructor passes
 * a null cause.
 */
package app.logging;

import org.jetbrains.annotations.Nullable;

public final class ProtocolException extends Exception {
    public ProtocolException(@Nullable String str) {
        this(str, null);
    }

    public ProtocolException(@Nullable String str, @Nullable Throwable th) {
        super(str, th);
    }
}
