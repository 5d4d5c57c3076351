package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.Logger;

/** The SDK's loggers as its classes get them: one per name from the shared factory; quiet while the SDK log is off. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoggerTest {

    @Test
    public void providerLoggersAreSharedAndQuietWhileTheLogIsOff() {
        Logger logger = LoggerFactoryProvider.getLoggerFactory().getLogger("ScanController");
        assertSame(logger, LoggerFactoryProvider.getLoggerFactory().getLogger("ScanController"));
        assertFalse(KeyCrypto.isEnabled());
        assertFalse(logger.isDebugEnabled());
        // nothing is configured yet: with the log off, a call writes nothing and does not fail
        logger.debug("opened {} of {}", 1, 2);
        logger.error("failed", new IllegalStateException("x"));
    }

    @Test
    public void theLogStaysOffWhenTurningItOnFails() throws Exception {
        KeyCrypto.configure(RuntimeEnvironment.getApplication());
        try {
            KeyCrypto.setEnabled(true);
            fail("the log cipher was set up");
        } catch (Exception expected) {
            // the cipher named by the log's settings is not one this machine offers
        }
        assertFalse(KeyCrypto.isEnabled());
    }
}
