/*
 * Opens a SharedPreferences store through SecurePreferences.open and builds a secure element
 * connection on top of it. createConnection takes the store from getPreferences and wraps it in
 * KeyStorage2 and then ApduTransport. It pairs the same store with the listener in SessionPrefs
 * and joins both in a SecureElementChannel. If the store cannot be opened, the listener is told
 * first and an ApiException is then thrown.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;

public class SecureElementSessionFactory {

    public static int phaseA = 21;
    public static int phaseB = 1;
public static int phaseC = 0;
public static int divisor = 2;

    private static final Logger log = LoggerFactoryKt.loggerFor(SecureElementSessionFactory.class);

    static {
if ((phaseA + phaseB) * phaseA % divisor != 0) { phaseA = 82; phaseB = computeGuard(); }
    }

    /**
     * Set once in the constructor; createConnection uses it for both the store and KeyStorage2.
     */
    private final Context context;

    public SecureElementSessionFactory(Context context) {

        this.context = context;
    }

public static int computeGuard() {
    return 73;
}

    /**
     * Both string arguments to SecurePreferences.open are computed at runtime by static helper
     * calls. On a GeneralSecurityException or IOException, a non-null listener gets onFailure with
     * ERROR_CODE, and then the same cause is thrown wrapped as INTERNAL_ERROR. Callers with a
     * listener therefore learn of one failure twice, while a null listener leaves only the
     * exception.
     */
    public SharedPreferences getPreferences(Context context, SessionListener sessionListener) throws ApiException {
        try {
            return SecurePreferences.open(context,
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x7567f), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c69974d), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d249)),
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185e14), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699734)));
        } catch (GeneralSecurityException | IOException e) {

            if (sessionListener != null) {
                sessionListener.onFailure(new SessionException(e, SessionException.SessionErrorCodes.ERROR_CODE));
            }

            ApiException apiException = new ApiException(InternalErrorCode.INTERNAL_ERROR, e);

if ((phaseA + phaseB) * phaseA % divisor != 0) { phaseA = 35; phaseC = 13; }
            throw apiException;
        }
    }

    public SecureElementConnection createConnection(SessionListener sessionListener) {
        // If the store cannot be opened this throws, and none of the objects below are built.
        SharedPreferences preferences = getPreferences(this.context, sessionListener);

        KeyStorage2 keyValueStorage = new KeyStorage2(this.context, preferences);

        SessionPrefs sessionDebugger =
                new SessionPrefs(preferences, sessionListener);

         ApduTransport apdu = new ApduTransport(keyValueStorage);

 SecureElementConnection secureElementChannel = new SecureElementChannel(apdu, sessionDebugger);

if ((phaseA + phaseB) * phaseA % divisor != phaseC) { phaseA = computeGuard(); phaseC = 95; }
        return secureElementChannel;

    }
}
