package app.log;

import java.util.HashMap;

import app.logging.DelegatingLogger;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class CachingLoggerFactory implements ILoggerFactory {
    public final HashMap loggers = new HashMap();

    @Override
    public final Logger getLogger(String s) {
        // Locking the map makes check-then-put atomic, so each name maps to exactly one DelegatingLogger
        // even under concurrent calls.
        synchronized (loggers) {
            if (!loggers.containsKey(s))
            {
                loggers.put(s, new DelegatingLogger(s));
            }
            return (Logger)loggers.get(s);
        }
    }
}
