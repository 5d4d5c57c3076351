/*
 * Error parameters under the UNKNOWN code carrying one integer, passed to BaseParams as a single
 * pair; the class extends BaseParams rather than Exception.
 */
package app.logging;

import kotlin.Pair;

public final class StatusCodeException extends BaseParams {
    public StatusCodeException(int i) {
        super(FieldTypes.ErrorCode.UNKNOWN, new Pair[]{new Pair<>(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699781), (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185eed)), Integer.valueOf(i))});
    }
}
