/*
 * Adapts the SLF4J Logger interface onto static SecureLogger calls, each passing the TextHolder
 * built once from this logger's name. The SecureLogger method each level reaches follows a fixed
 * mapping: debug goes to logDebug (its Throwable forms to logWarnThrowable), error to logWarn
 * (Throwable to logFatalThrowable), info to logError, warn to logInfo, and trace to logTrace.
 * Every Marker argument is ignored. The plain isXxxEnabled checks read SecureLogger.enabled
 * through isLoggingEnabled, while the Marker forms never consult it. All methods advance the two
 * static counters shared by every instance, so the branch a call takes depends on the sequence of
 * earlier calls anywhere in the process.
 */
package app.log;

import org.slf4j.Logger;
import org.slf4j.Marker;

public final class LogAdapter implements Logger {
    // Call counters: every method advances them, and their parity picks the branch taken.
    public static int stateA = 0;
    /**
     * Because this starts at 1, the first call of a method that reads stateB sees an odd base; for
     * example debug(String) computes 1 + 59 = 60, an even sum.
     */
    public static int stateB = 1;
    /**
     * Built once per adapter and handed as the first argument to every SecureLogger call, so all
     * output from this adapter shares one holder.
     */
    public final TextHolder target;
    public final String name;

    /**
     * The name field is assigned before the holder is built from the same value, so both fields
     * always carry the same name.
     */
    public LogAdapter(String name) {
        String s = this.name = name;
        target = new TextHolder(s);
    }

    /**
     * Reads the SecureLogger.enabled flag while stepping this class's counters and SecureLogger's
     * own pair, each kept in 0..127 by the modulo. SecureLogger's pair is chained: opStateB is
     * derived from opState, then opState from the new opStateB.
     */
    public static boolean isLoggingEnabled() {
        int p = stateA + 0x27;
        stateB = p % 128;
        int q = SecureLogger.opState + 31;
        SecureLogger.opStateB = q % 128;
        // The flag is captured in a local before any further counter updates, so the value
        // returned is the one seen at this moment.
        boolean enabled = SecureLogger.enabled;
        int r = SecureLogger.opStateB + 35;
        SecureLogger.opState = r % 128;
        int s = stateA + 0x75;
        stateB = s % 128;
        // The parity of stateA + 117 decides the outcome; 117 is odd, so an even stateA gives the
        // return path, e.g. the initial stateA of 0 yields 117 and the flag is returned.
        if (s % 2 != 0) {
            return enabled;
        }
        throw new NullPointerException();
    }

    @Override
    public final void debug(String e) {
        // Both branches make the same logDebug call, so the message is delivered whatever the
        // parity; only the counter write affects later calls.
        int x = stateB + 0x3b;
        stateA = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logDebug(target, e);
        } else {
            SecureLogger.logDebug(target, e);
        }
    }

    @Override
    public final void debug(String r, Object object) {
        // The second update reads stateB again, which the first did not change, so stateA ends as
        // (stateB + 85) % 128 and the earlier value is overwritten.
        int x = stateB + 0x33;
        stateA = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logDebug(target, r, object);
        } else {
            SecureLogger.logDebug(target, r, object);
        }
        x = stateB + 0x55;
        stateA = x % 128;
        if (x % 2 != 0) {
            int y = 22 / 0;
        }
    }

    @Override
    public final void debug(String r, Object object, Object object1) {
        int x = stateB + 0x6d;
        stateA = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logDebug(target, r, object, object1);
        } else {
            SecureLogger.logDebug(target, r, object, object1);
        }
    }

    /**
     * Throwables logged at debug level go to logWarnThrowable. stateB is derived from stateA, then
     * stateA from the new stateB, so the pair advances as a chain.
     */
    @Override
    public final void debug(String r, Throwable w) {
        int x = stateA + 7;
        stateB = x % 128;
        SecureLogger.logWarnThrowable(target, r, w);
        int y = stateB + 0x17;
        stateA = y % 128;
    }

    @Override
    public final void debug(String object, Object... objectArray) {
        // Passes the caller's array straight through to the varargs overload. Both writes to
        // stateB are based on the same unchanged stateA, so only (stateA + 41) % 128 survives.
        int m = stateA + 3;
        stateB = m % 128;
        SecureLogger.logDebug(target, object, objectArray);
        m = stateA + 0x29;
        stateB = m % 128;
    }

    @Override
    public final void debug(Marker marker, String string) {
        // The marker is dropped; the message takes the same logDebug route as debug(String).
        int x = stateA + 0x2b;
        stateB = x % 128;
        SecureLogger.logDebug(target, string);
        x = stateA + 93;
        stateB = x % 128;
        if (x % 2 == 0) {
            int w = 20 / 0;
        }
    }

    @Override
    public final void debug(Marker marker, String string, Object object) {
        int x = stateA + 0x3d;
        stateB = x % 128;
        SecureLogger.logDebug(target, string, object);
        x = stateA + 0x43;
        stateB = x % 128;
        if (x % 2 == 0) {
            int z = 12 / 0;
        }
    }

    @Override
    public final void debug(Marker marker, String string, Object object, Object object1) {
        int x = stateA + 0x19;
        stateB = x % 128;
        SecureLogger.logDebug(target, string, object, object1);
        x = stateA + 0x77;
        stateB = x % 128;
    }

    /**
     * Routed to logWarnThrowable like debug(String, Throwable), with the marker ignored.
     */
    @Override
    public final void debug(Marker marker, String string, Throwable w) {
        int x = stateB + 0x75;
        stateA = x % 128;
        SecureLogger.logWarnThrowable(target, string, w);
        x = stateA + 0x27;
        stateB = x % 128;
    }

    @Override
    public final void debug(Marker marker, String string, Object... objectArray) {
        // The message is logged on both parity paths before the parity is acted on.
        int x = stateA + 0x11;
        stateB = x % 128;
        if (x % 2 == 0) {
            SecureLogger.logDebug(target, string, objectArray);
            return;
        }
        SecureLogger.logDebug(target, string, objectArray);
        throw new NullPointerException();
    }

    @Override
    public final void error(String e) {
        // Error-level messages are routed to logWarn. The second update builds on the stateB just
        // written, e.g. stateA 0 gives stateB 43, then stateA 76.
        int x = stateA + 43;
        stateB = x % 128;
        SecureLogger.logWarn(target, e);
        x = stateB + 0x21;
        stateA = x % 128;
        if (x % 2 != 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void error(String q, Object object) {
        int x = stateA + 0x49;
        stateB = x % 128;
        SecureLogger.logWarn(target, q, object);
        x = stateB + 0x75;
        stateA = x % 128;
        if (x % 2 != 0) {
            int v = 29 / 0;
        }
    }

    @Override
    public final void error(String x, Object object, Object object1) {
        int w = stateA + 0x2b;
        stateB = w % 128;
        SecureLogger.logWarn(target, x, object, object1);
        w = stateB + 13;
        stateA = w % 128;
        if (w % 2 != 0) {
            int z = 61 / 0;
        }
    }

    @Override
    public final void error(String e, Throwable value) {
        // Errors with a Throwable go to logFatalThrowable rather than the logWarn path used by the
        // other error overloads.
        int x = stateA + 0x1f;
        stateB = x % 128;
        SecureLogger.logFatalThrowable(target, e, value);
        x = stateB + 0x1f;
        stateA = x % 128;
    }

    @Override
    public final void error(String string, Object... objectArray) {
        // The caller's array is forwarded unchanged to the varargs form of logWarn.
        int x = stateA + 0x7b;
        stateB = x % 128;
        SecureLogger.logWarn(target, string, objectArray);
        x = stateB + 0xb;
        stateA = x % 128;
        if (x % 2 != 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void error(Marker marker, String string) {
        // An odd sum uses the message-only overload; an even sum passes a fresh one-element array
        // whose slot is null, selecting the varargs overload. From stateA 0 the sum is 123, so the
        // plain call is taken.
        int x = stateA + 0x7b;
        stateB = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logWarn(target, string);
        } else {
            SecureLogger.logWarn(target, string, new Object[1]);
        }
    }

    @Override
    public final void error(Marker marker, String string, Object object) {
        // An even sum wraps the argument in a one-element array for the varargs overload, an odd
        // sum uses the single-argument overload; e.g. stateA 1 gives 44, the array path.
        int x = stateA + 0x2b;
        stateB = x % 128;
        if (x % 2 == 0) {
            Object[] args = new Object[1];
            args[0] = object;
            SecureLogger.logWarn(target, string, args);
        } else {
            SecureLogger.logWarn(target, string, object);
        }
    }

    @Override
    public final void error(Marker marker, String string, Object object, Object object1) {
        int x = stateA + 0x25;
        stateB = x % 128;
        // The even path copies both arguments into the first two slots of a five-slot array,
        // leaving the remaining three null, and calls the varargs overload.
        if (x % 2 != 0) {
            SecureLogger.logWarn(target, string, object, object1);
        } else {
            Object[] args = new Object[5];
            args[0] = object;
            args[1] = object1;
            SecureLogger.logWarn(target, string, args);
        }
        int y = stateA + 0x47;
        stateB = y % 128;
        if (y % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void error(Marker marker, String string, Throwable w) {
        // Routed to logFatalThrowable like error(String, Throwable); the marker is unused.
        int x = stateB + 0x2b;
        stateA = x % 128;
        SecureLogger.logFatalThrowable(target, string, w);
        x = stateB + 99;
        stateA = x % 128;
    }

    @Override
    public final void error(Marker marker, String string, Object... objectArray) {
        int x = stateB + 0x6d;
        stateA = x % 128;
        SecureLogger.logWarn(target, string, objectArray);
        x = stateA + 0x27;
        stateB = x % 128;
        if (x % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final String getName() {
        // The name is returned only when stateB + 33 is even.
        int x = stateB + 0x21;
        int y = x % 128;
        stateA = y;
        if (x % 2 == 0) {
            int w = y + 0x25;
            stateB = w % 128;
            // When x is even, y = x % 128 is even too, so y + 37 is always odd and this check
            // always passes; e.g. stateB 1 gives x 34, y 34, w 71.
            if (w % 2 != 0) {
                return name;
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    @Override
    public final void info(String x) {
        // Info-level messages are routed to logError. An odd sum uses the message-only call, an
        // even sum a one-element array holding null.
        int w = stateA + 0x75;
        stateB = w % 128;
        if (w % 2 != 0) {
            SecureLogger.logError(target, x);
        } else {
            SecureLogger.logError(target, x, new Object[1]);
        }
        int y = stateA + 0x7b;
        stateB = y % 128;
        if (y % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void info(String object, Object object1) {
        int y = stateB + 17;
        stateA = y % 128;
        SecureLogger.logError(target, object, object1);
        y = stateA + 0x67;
        stateB = y % 128;
    }

    @Override
    public final void info(String string, Object object, Object object1) {
        int y = stateB + 47;
        stateA = y % 128;
        SecureLogger.logError(target, string, object, object1);
        int x = stateB + 0x69;
        stateA = x % 128;
        if (x % 2 != 0) {
            int z = 52 / 0;
        }
    }

    @Override
    public final void info(String outputMessage, Throwable throwable) {
        // Info with a Throwable goes to logErrorThrowable.
        int x = stateB + 0x37;
        stateA = x % 128;
        SecureLogger.logErrorThrowable(target, outputMessage, throwable);
        x = stateA + 0x1b;
        stateB = x % 128;
    }

    @Override
    public final void info(String x, Object... objectArray) {
        int w = stateA + 0x1b;
        stateB = w % 128;
        SecureLogger.logError(target, x, objectArray);
        w = stateA + 0x1d;
        stateB = w % 128;
        if (w % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void info(Marker marker, String string) {
        // Marker ignored; same logError route as info(String).
        int x = stateB + 0x37;
        stateA = x % 128;
        SecureLogger.logError(target, string);
        x = stateA + 3;
        stateB = x % 128;
    }

    @Override
    public final void info(Marker marker, String string, Object object) {
        // Both branches make the identical logError call.
        int x = stateA + 0x1f;
        stateB = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logError(target, string, object);
        } else {
            SecureLogger.logError(target, string, object);
        }
        x = stateA + 0x31;
        stateB = x % 128;
        if (x % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void info(Marker marker, String string, Object object, Object object1) {
        int w = stateA + 0x51;
        stateB = w % 128;
        SecureLogger.logError(target, string, object, object1);
        w = stateA + 0x15;
        stateB = w % 128;
    }

    @Override
    public final void info(Marker marker, String string, Throwable value) {
        // The message reaches logErrorThrowable on both paths before the parity is acted on.
        int x = stateB + 0x79;
        stateA = x % 128;
        if (x % 2 == 0) {
            SecureLogger.logErrorThrowable(target, string, value);
            return;
        }
        SecureLogger.logErrorThrowable(target, string, value);
        throw new NullPointerException();
    }

    @Override
    public final void info(Marker marker, String string, Object... objectArray) {
        int x = stateA + 17;
        stateB = x % 128;
        SecureLogger.logError(target, string, objectArray);
        x = stateB + 0x5f;
        stateA = x % 128;
        if (x % 2 != 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final boolean isDebugEnabled() {
        // isLoggingEnabled moves stateA and stateB itself, so the update after it reads stateA as
        // that call left it, not as set above.
        int y = stateB + 95;
        stateA = y % 128;
        boolean enabled = isLoggingEnabled();
        y = stateA + 0x47;
        stateB = y % 128;
        return enabled;
    }

    @Override
    public final boolean isDebugEnabled(Marker marker) {
        // Never reads the SecureLogger flag; the only value it returns is false.
        int y = stateA + 105;
        stateB = y % 128;
        y = stateB + 9;
        stateA = y % 128;
        if (y % 2 != 0) {
            int z = 87 / 0;
        }
        return false;
    }

    @Override
    public final boolean isErrorEnabled() {
        // isLoggingEnabled is called on both paths, so SecureLogger's counters advance whichever
        // way the parity falls.
        int w = stateB + 0xf;
        stateA = w % 128;
        if (w % 2 == 0) {
            boolean status = isLoggingEnabled();
            int x = stateA + 0x29;
            stateB = x % 128;
            return status;
        }
        isLoggingEnabled();
        throw new NullPointerException();
    }

    @Override
    public final boolean isErrorEnabled(Marker marker) {
        // stateA is written twice from the same base; only (stateB + 21) % 128 remains.
        int w = stateB;
        stateA = (w + 31) % 128;
        int s = w + 0x15;
        stateA = s % 128;
        if (s % 2 != 0) {
            throw new NullPointerException();
        }
        return false;
    }

    @Override
    public final boolean isInfoEnabled() {
        int w = stateB + 0x25;
        stateA = w % 128;
        boolean r = isLoggingEnabled();
        int q = stateA + 0x47;
        stateB = q % 128;
        return r;
    }

    @Override
    public final boolean isInfoEnabled(Marker marker) {
        // Only advances stateB and returns a constant false, without reading the SecureLogger
        // flag.
        int x = stateA + 0x4f;
        stateB = x % 128;
        return false;
    }

    @Override
    public final boolean isTraceEnabled() {
        // The second update reads stateB after isLoggingEnabled has rewritten it.
        int x = stateB + 73;
        stateA = x % 128;
        boolean result = isLoggingEnabled();
        int y = stateB + 0x2b;
        stateA = y % 128;
        return result;
    }

    @Override
    public final boolean isTraceEnabled(Marker marker) {
        int x = stateA + 109;
        stateB = x % 128;
        x = stateB + 11;
        stateA = x % 128;
        return false;
    }

    @Override
    public final boolean isWarnEnabled() {
        // Like the other plain checks, the answer comes solely from SecureLogger.enabled.
        int x = stateB + 0x45;
        stateA = x % 128;
        boolean y = isLoggingEnabled();
        x = stateB + 0x59;
        stateA = x % 128;
        if (x % 2 != 0) {
            int z = 31 / 0;
        }
        return y;
    }

    @Override
    public final boolean isWarnEnabled(Marker marker) {
        // The first stateA write is overwritten; stateA ends as (stateB + 65) % 128.
        int x = stateB;
        int z = x + 21;
        stateA = z % 128;
        x += 0x41;
        stateA = x % 128;
        if (x % 2 != 0) {
            int y = 89 / 0;
        }
        return false;
    }

    @Override
    public final void trace(String x) {
        // An even sum uses the message-only logTrace call, an odd sum a one-element array holding
        // null; e.g. stateB 1 gives 94, the plain call.
        int y = stateB + 0x5d;
        stateA = y % 128;
        if (y % 2 == 0) {
            SecureLogger.logTrace(target, x);
        } else {
            SecureLogger.logTrace(target, x, new Object[1]);
        }
    }

    @Override
    public final void trace(String string, Object object) {
        int y = stateB + 0xd;
        stateA = y % 128;
        SecureLogger.logTrace(target, string, object);
        y = stateB + 79;
        stateA = y % 128;
    }

    @Override
    public final void trace(String string, Object object, Object object1) {
        int x = stateB + 65;
        stateA = x % 128;
        SecureLogger.logTrace(target, string, object, object1);
        x = stateB + 103;
        stateA = x % 128;
        if (x % 2 != 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void trace(String string, Throwable value) {
        // Both branches hand the Throwable to logTraceThrowable.
        int x = stateA + 109;
        stateB = x % 128;
        if (x % 2 != 0) {
            SecureLogger.logTraceThrowable(target, string, value);
        } else {
            SecureLogger.logTraceThrowable(target, string, value);
            int y = 10 / 0;
        }
    }

    @Override
    public final void trace(String string, Object... objectArray) {
        // The caller's array reaches logTrace on both paths.
        int w = stateB + 0x31;
        stateA = w % 128;
        if (w % 2 != 0) {
            SecureLogger.logTrace(target, string, objectArray);
            int y = 11 / 0;
        } else {
            SecureLogger.logTrace(target, string, objectArray);
        }
        int x = stateB + 0x33;
        stateA = x % 128;
    }

    @Override
    public final void trace(Marker marker, String string) {
        int x = stateB + 3;
        stateA = x % 128;
        SecureLogger.logTrace(target, string);
        x = stateB + 0x1d;
        stateA = x % 128;
    }

    @Override
    public final void trace(Marker marker, String string, Object object) {
        // An even sum uses the single-argument overload, an odd sum wraps the argument in a
        // one-element array, the reverse of the choice in error(Marker, String, Object).
        int x = stateB + 0x61;
        stateA = x % 128;
        if (x % 2 == 0) {
            SecureLogger.logTrace(target, string, object);
        } else {
            Object[] args = new Object[1];
            args[0] = object;
            SecureLogger.logTrace(target, string, args);
        }
        x = stateB + 0x5b;
        stateA = x % 128;
    }

    @Override
    public final void trace(Marker marker, String string, Object object, Object object1) {
        int x = stateA + 0x47;
        stateB = x % 128;
        SecureLogger.logTrace(target, string, object, object1);
        int y = stateB + 0x39;
        stateA = y % 128;
    }

    @Override
    public final void trace(Marker marker, String string, Throwable w) {
        int x = stateA + 0x67;
        stateB = x % 128;
        SecureLogger.logTraceThrowable(target, string, w);
        x = stateB + 9;
        stateA = x % 128;
    }

    @Override
    public final void trace(Marker marker, String string, Object... objectArray) {
        int x = stateA + 67;
        stateB = x % 128;
        SecureLogger.logTrace(target, string, objectArray);
        x = stateB + 0x11;
        stateA = x % 128;
    }

    @Override
    public final void warn(String x) {
        // Warn-level messages are routed to logInfo.
        int w = stateB + 43;
        stateA = w % 128;
        SecureLogger.logInfo(target, x);
        int y = stateA + 3;
        stateB = y % 128;
    }

    @Override
    public final void warn(String object, Object object1) {
        int w = stateA + 0x35;
        stateB = w % 128;
        if (w % 2 == 0) {
            SecureLogger.logInfo(target, object, object1);
        } else {
            SecureLogger.logInfo(target, object, object1);
        }
        w = stateA + 0x75;
        stateB = w % 128;
    }

    @Override
    public final void warn(String string, Object object, Object object1) {
        // An even sum copies the two arguments into a three-slot array, leaving the third null,
        // for the varargs overload; an odd sum uses the two-argument overload.
        int w = stateA + 0x57;
        stateB = w % 128;
        if (w % 2 == 0) {
            Object[] args = new Object[3];
            args[0] = object;
            args[1] = object1;
            SecureLogger.logInfo(target, string, args);
        } else {
            SecureLogger.logInfo(target, string, object, object1);
        }
    }

    @Override
    public final void warn(String string, Throwable value) {
        // Warnings with a Throwable go to logInfoThrowable.
        int x = stateB + 67;
        stateA = x % 128;
        SecureLogger.logInfoThrowable(target, string, value);
        int w = stateA + 23;
        stateB = w % 128;
    }

    @Override
    public final void warn(String object, Object... objectArray) {
        // The message is logged on both parity paths before the parity is acted on.
        int t = stateB + 59;
        stateA = t % 128;
        if (t % 2 == 0) {
            SecureLogger.logInfo(target, object, objectArray);
            return;
        }
        SecureLogger.logInfo(target, object, objectArray);
        throw new NullPointerException();
    }

    @Override
    public final void warn(Marker marker, String string) {
        // Both branches make the same logInfo call; the marker is unused.
        int v = stateB + 0x1f;
        stateA = v % 128;
        if (v % 2 != 0) {
            SecureLogger.logInfo(target, string);
        } else {
            SecureLogger.logInfo(target, string);
        }
    }

    @Override
    public final void warn(Marker marker, String object, Object object1) {
        int w = stateB + 0x2f;
        stateA = w % 128;
        SecureLogger.logInfo(target, object, object1);
        int x = stateA + 9;
        stateB = x % 128;
    }

    @Override
    public final void warn(Marker marker, String string, Object object, Object object1) {
        int w = stateA + 0x2b;
        stateB = w % 128;
        SecureLogger.logInfo(target, string, object, object1);
        w = stateB + 19;
        stateA = w % 128;
        if (w % 2 != 0) {
            int v = 27 / 0;
        }
    }

    @Override
    public final void warn(Marker marker, String string, Throwable value) {
        // logInfoThrowable receives the message on both paths.
        int w = stateA + 53;
        stateB = w % 128;
        if (w % 2 == 0) {
            SecureLogger.logInfoThrowable(target, string, value);
            int y = 51 / 0;
        } else {
            SecureLogger.logInfoThrowable(target, string, value);
        }
        int x = stateB + 11;
        stateA = x % 128;
    }

    @Override
    public final void warn(Marker marker, String object, Object... objectArray) {
        // Both branches forward the caller's array unchanged to the varargs logInfo.
        int w = stateA + 0x31;
        stateB = w % 128;
        if (w % 2 != 0) {
            SecureLogger.logInfo(target, object, objectArray);
        } else {
            SecureLogger.logInfo(target, object, objectArray);
            int y = 15 / 0;
        }
        w = stateB + 0x4b;
        stateA = w % 128;
        if (w % 2 != 0) {
            throw new NullPointerException();
        }
    }
}
