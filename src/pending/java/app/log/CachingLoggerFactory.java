package app.log;

import java.util.HashMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class CachingLoggerFactory implements ILoggerFactory {
    public final HashMap loggers = new HashMap();

    @Override
    public final Logger getLogger(String s) {
        // Locking the map makes check-then-put atomic, so each name maps to exactly one LogAdapter
        // even under concurrent calls.
        synchronized (loggers) {
            if (!loggers.containsKey(s))
            {
                loggers.put(s, new LogAdapter(s));
            }
            return (Logger)loggers.get(s);
        }
    }
}
