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
            if (empty != null) {
                throw new UnsupportedOperationException(
                        StringDecoder.appendChars("",
                                (char) (CharKeyProviderD.codeA() ^ 0x9C69976A),
                                (char) (CharKeyProviderC.codeB() ^ 0x75636)));
            }
            dispatcher.dispatch(action, (flags & 2) != 0 ? null : data);
        }
    }
}
