/*
 * Declares a dispatcher that sends intents, cancels actions and dispatches actions with optional
 * intent data, plus a static helper that checks its arguments and then forwards to dispatch.
 */
package app.logging;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionDispatcher {
    void sendIntent(@NotNull String action, @NotNull Intent intent);

    void cancelAction(@NotNull String action);

    void dispatch(@NotNull String action, @Nullable Intent data);

    public final class DefaultBridge {

        // Bit 2 of flags replaces data with null; the last argument must be null.
        public static void dispatchDefault(ActionDispatcher dispatcher, String action, Intent data, int flags, Object empty) {
            // Any non-null value here throws before dispatch is called, so nothing is sent.
            if (empty != null) {
                throw new UnsupportedOperationException(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                                (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9C69976A),
                                (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x75636)));
            }
            // Flags 3 gives 3 & 2 = 2, so null is sent; flags 1 gives 0, so data passes through
            // unchanged.
            dispatcher.dispatch(action, (flags & 2) != 0 ? null : data);
        }
    }
}
