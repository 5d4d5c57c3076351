/*
 * Holds an error code name and a message, both possibly null; the no-argument form uses the all-OK
 * code with no message.
 */
package status;

import com.selbevia.origo.analytics.error.MelErrorCode;

import org.jetbrains.annotations.Nullable;

public final class ErrorStatus {

    @Nullable
    public final String code;
    @Nullable
    public final String message;

    public ErrorStatus() {
        this(MelErrorCode.ALL_OK.name(), null);
    }

    public ErrorStatus(@Nullable String code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }
}
