/*
 * Builds secure element connections. Each call creates a new SecureElementChannel over a fresh
 * ApduTransport (a TransportLayer plus an ApduProtocol) and a new BundleStore, so no two
 * connections share a transport or store. Both factory methods build the same chain, and the
 * static check fields are the only state they share.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementFactory {
    public static int checkBaseA = 1;
    public static int checkModulus = 2;
    public static int checkRemainder = 0;
    public static int checkSeed = 19;

    private SecureElementFactory() {
    }

    public static int getCheckValue() {
        return 90;
    }

    public static int getCheckFlag() {
        return 1;
    }

    public static SecureElementConnection createConnection() {
        SecureElementChannel secureElementChannel = new SecureElementChannel(new ApduTransport(new TransportLayer(), new ApduProtocol()), new BundleStore());
        int i = checkSeed;
        // With checkSeed at 19, (1 + 19) * 19 = 380, and 380 % 2 = 0 matches checkRemainder 0, so
        // the fields keep their values.
        if ((getCheckFlag() + i) * checkSeed % checkModulus != checkRemainder) {
            checkSeed = getCheckValue();
            checkRemainder = 20;
        }
        return secureElementChannel;
    }

    public static SecureElementConnection createNamedConnection(String name) {
        // name plays no part in building the channel, which matches the one from createConnection.
        SecureElementChannel secureElementChannel = new SecureElementChannel(new ApduTransport(new TransportLayer(), new ApduProtocol()), new BundleStore());
        int i = checkSeed;
        if ((checkBaseA + i) * i % checkModulus != checkRemainder) {
            checkSeed = 6;
            checkRemainder = getCheckValue();
        }
        return secureElementChannel;
    }
}
