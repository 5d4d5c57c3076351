package app.logging;

import org.slf4j.ILoggerFactory;

import app.log.CachingLoggerFactory;

/**
 * Hands out the SDK's one logger factory: the caching factory of the SDK's own SLF4J backend,
 * made on first use.
 */
public final class LoggerFactoryProvider {
    private static ILoggerFactory factory;

    private LoggerFactoryProvider() {
    }

    public static synchronized ILoggerFactory getLoggerFactory() {
        if (factory == null) {
            factory = new CachingLoggerFactory();
        }
        return factory;
    }
}
