/*
 * Produces the SQL text that Room's SharedSQLiteStatement asks for, assembling it character by
 * character at runtime from byte tables. createQuery looks up helper methods on classes returned
 * by ResourceLoader.loadClass and caches each Method in ResourceLoader.methodCache under an int
 * key, so only the first call does the reflective lookup. decodeName builds the helper method
 * names from keyTable. A first helper call yields a count, a second may replace it with one read
 * from cipherBytes, a third seeds the StringBuilder through a TableEntry, and a loop then walks
 * cipherBytes backwards, adding each masked byte to the previous character.
 */
package analytics.sds;

import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.d.cipher.TableEntry;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.reflect.ResourceLoader;
import androidx.room.SharedSQLiteStatement;

/**
 * Builds its text by decoding byte tables through reflectively resolved helper methods.
 */
public final class SdsTextDecoder extends SharedSQLiteStatement {
    /**
     * Holds the per-character deltas that decodeName adds. It is filled by initKeyTable from the
     * static initializer, so it is set before any createQuery call.
     */
    public static byte[] keyTable = null;
    /**
     * stepA through stepD are counters kept modulo 128 as createQuery runs; their parity picks a
     * branch at a few points, and they carry no other meaning.
     */
    public static int stepA;
    public static int stepB;
    public static int stepC;
    public static int stepD;
    /**
     * Passed as the second argument of the first count helper call, and XORed with the 64-bit mask
     * when the count is recomputed from cipherBytes.
     */
    public static int lengthKey;
    /**
     * Key for the second count helper call, and also XORed into the starting index computed before
     * the backward walk.
     */
    public static int indexKey;
    /**
     * Source bytes for the text; the loop reads them from entry.index downwards, so the text is
     * stored in reverse order.
     */
    public static byte[] cipherBytes;
    /**
     * Passed to the four-argument helper that seeds the StringBuilder.
     */
    public static int appendKey;

    static {
        initKeyTable();
        stepA = 0;
        stepB = 1;
        stepC = 0;
        stepD = 1;
        lengthKey = 773219551;
        indexKey = -969169134;
        cipherBytes = new byte[]{};
        appendKey = 818126745;
    }

    /**
     * Returns the interned text built into sb; each helper failure is rethrown unwrapped through
     * sneakyThrow, since this override declares no checked exceptions.
     */
    @Override
    public final String createQuery() {
        try {
            // Advances stepC from stepD; the parity value is not used afterwards.
            int step = SdsTextDecoder.stepD + 65;
            stepC = step % 128;
            int parity = step % 2;
            // These calls have their results discarded; the values that matter are the ones
            // derived from platform calls below.
            View.combineMeasuredStates(0, 0);
            TypedValue.complexToFloat(0);
            MotionEvent.axisFromString("");
            MotionEvent.axisFromString("");
            ViewConfiguration.getScrollDefaultDelay();
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            // Subtracts the sign of the timeout, so a positive timeout gives -517339915 and a zero
            // timeout gives -517339914.
            int globalActionKeyTimeout = -517339914 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1);
            short modifierMetaStateMask = (short) ((byte) KeyEvent.getModifierMetaStateMask() + 28);
            // Shifting a duration or velocity right by 16 gives 0 for any value under 65536, so
            // this is 399653948 for ordinary settings.
            int keyDefaultDelay = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 399653948;
            // For a repeat timeout under 65536 ms the shift yields 0, so dragTapTimeout is 29, the
            // count argument of the first helper.
            int dragTapTimeout = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29;
            byte scrollDefaultDelay = (byte) (KeyEvent.getDeadChar(0, 0) + 106);
            // entry carries index, first, second and flag between the seeding helper and the
            // backward loop.
            TableEntry entry = new TableEntry();
            StringBuilder sb = new StringBuilder();
            int lengthKey = SdsTextDecoder.lengthKey;
            int intValue;
            try {
                // The argument order matches the two-int signature built at paramTypes: derived
                // count first, lengthKey second.
                Object[] args = new Object[2];
                args[1] = lengthKey;
                args[0] = dragTapTimeout;
                HashMap cache = ResourceLoader.methodCache;
                // A null entry means the helper has not been resolved yet; the same key
                // -1118461677 is used again for the index call, so whichever runs first fills it.
                Object method = cache.get(-1118461677);
                if (method == null) {
                    Class loaderClass = (Class) ResourceLoader.loadClass(View.resolveSize(0, 0) + 1166, TextUtils.lastIndexOf("", '0', 0) + 19,
                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16));
                    byte zero = (byte) 0;
                    Object[] nameOut = new Object[1];
                    // decodeName writes the method name into nameOut[0]; it returns through the
                    // array rather than a return value.
                    decodeName(zero, (byte) (zero | 7), zero, nameOut);
                    String methodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[2];
                    paramTypes[1] = paramTypes[0] = int.class;
                    method = loaderClass.getMethod(methodName, paramTypes);
                    cache.put(-1118461677, method);
                }
                // Invoked with a null receiver, so the resolved method must be static.
                intValue = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int missing;
            // missing is 1 only when the helper returns -1, and the following block runs only in
            // that case, replacing the count with one taken from cipherBytes.
            if (intValue == -1) {
                missing = 1;
            } else {
                missing = 0;
            }
            if ((missing ^ 1) != 1) {
                int counter = stepA + 19;
                stepB = counter % 128;
                byte[] decoded;
                // The labelled block lets a null cipherBytes skip the per-byte transform and leave
                // decoded null.
                copy: {
                    byte[] source;
                    if ((counter % 2 == 0 ? 0 : 1) != 0) {
                        source = SdsTextDecoder.cipherBytes;
                        if (source == null) {
                            decoded = source;
                            break copy;
                        }
                    } else {
                        source = SdsTextDecoder.cipherBytes;
                        try {
                            int zeroDivision = 81 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (source == null) {
                            decoded = source;
                            break copy;
                        }
                    }
                    // Each byte goes through a one-int helper that returns a Byte, so decoded has
                    // the same length as cipherBytes.
                    int length = source.length;
                    decoded = new byte[length];
                    for (int index = 0; index < length; index++) {
                        byte value = source[index];
                        byte byteValue;
                        try {
                            Object[] args = {(int) value};
                            HashMap cache = ResourceLoader.methodCache;
                            Object method = cache.get(-297201932);
                            if (method == null) {
                                int classId = 1046 - View.getDefaultSize(0, 0);
                                int nameLength = 20 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class loaderClass = (Class) ResourceLoader.loadClass(classId, nameLength,
                                        (char) (1684 - (degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1)));
                                byte tableLength = (byte) SdsTextDecoder.keyTable.length;
                                Object[] nameOut = new Object[1];
                                decodeName((byte) 0, tableLength, (byte) (tableLength - 4), nameOut);
                                method = loaderClass.getMethod((String) nameOut[0], int.class);
                                cache.put(-297201932, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[index] = byteValue;
                    }
                }
                // Dereferences decoded, so a null result throws NullPointerException here.
                decoded.getClass();
                byte[] table = SdsTextDecoder.cipherBytes;
                int indexKey = SdsTextDecoder.indexKey;
                int indexValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = indexKey;
                    // Same helper as the count call, but with keyDefaultDelay and indexKey,
                    // returning a position in cipherBytes.
                    args[0] = keyDefaultDelay;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1118461677);
                    if (method == null) {
                        Class loaderClass = (Class) ResourceLoader.loadClass(1166 - (android.os.Process.myTid() >> 22),
                                18 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        byte zero = (byte) 0;
                        Object[] nameOut = new Object[1];
                        decodeName(zero, (byte) (zero | 7), zero, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[2];
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = loaderClass.getMethod(methodName, paramTypes);
                        cache.put(-1118461677, method);
                    }
                    indexValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // XORing with the long mask and casting back to byte keeps only the low 8 bits, so
                // the new count is the sum of two masked low bytes, wrapped to a byte.
                intValue = (byte) ((byte) (int) (table[indexValue] ^ 0x81efa1212e1664d6L)
                        + (int) (SdsTextDecoder.lengthKey ^ 0x81efa1212e1664d6L));
            }
            // With a count of zero or less nothing is appended and the result is the empty
            // builder's text.
            if ((intValue > 0 ? 1 : 0) != 0) {
                int startIndex = keyDefaultDelay + intValue - 2 + (int) (SdsTextDecoder.indexKey ^ 0x81efa1212e1664d6L);
                int adjustment;
                // After the -1 path the start index is one higher; that path also advances stepA
                // and stepB.
                if (missing != 0) {
                    int counter = stepA + 47;
                    int next = stepB = counter % 128;
                    int counterParity = counter % 2;
                    int nextCounter = next + 109;
                    stepA = nextCounter % 128;
                    int nextParity = nextCounter % 2;
                    adjustment = 1;
                } else {
                    adjustment = 0;
                }
                entry.index = startIndex + adjustment;
                int appendKey = SdsTextDecoder.appendKey;
                Object appended;
                try {
                    // The helper receives entry, globalActionKeyTimeout, appendKey and sb in that
                    // order, matching Object, int, int, Object.
                    Object[] args = new Object[4];
                    args[3] = sb;
                    args[2] = appendKey;
                    args[1] = globalActionKeyTimeout;
                    args[0] = entry;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-26226656);
                    if (method == null) {
                        Class loaderClass = (Class) ResourceLoader.loadClass(948 - KeyEvent.normalizeMetaState(0),
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 19,
                                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 9442));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameOut = new Object[1];
                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[4];
                        paramTypes[0] = Object.class;
                        paramTypes[2] = paramTypes[1] = int.class;
                        paramTypes[3] = Object.class;
                        method = loaderClass.getMethod(methodName, paramTypes);
                        cache.put(-26226656, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(entry.second);
                // Each later character is computed relative to the previous one, so first must
                // hold the last appended value before the loop starts.
                entry.first = entry.second;
                byte[] bytes = SdsTextDecoder.cipherBytes;
                if (bytes != null) {
                    int length = bytes.length;
                    byte[] unmasked = new byte[length];
                    int index = 0;
                    while (index < length) {
                        unmasked[index] = (byte) (int) (bytes[index] ^ 0x81efa1212e1664d6L);
                        index++;
                        int counter = stepB + 37;
                        stepA = counter % 128;
                        int counterParity = counter % 2;
                    }
                    bytes = unmasked;
                }
                // hasBytes records whether cipherBytes was non-null; the loop below only reads the
                // original array.
                int hasBytes = bytes != null ? 1 : 0;
                // position starts at 1 and the loop stops once it reaches intValue, so a count of
                // 3 appends two more characters after the seeded one.
                int position = 1;
                while (true) {
                    entry.flag = position;
                    if (position >= intValue) {
                        break;
                    }
                    if ((hasBytes != 0 ? 36 : 95) == 95) {
                        entry.index--;
                        throw null;
                    }
                    // Post-decrement reads the current byte and then moves entry.index back one
                    // for the next pass.
                    byte masked = (byte) (int) (SdsTextDecoder.cipherBytes[entry.index--] ^ 0x81efa1212e1664d6L);
                    // New char is previous char plus ((masked + modifierMetaStateMask), cut to a
                    // byte, XOR scrollDefaultDelay); sb and entry.second get the same value.
                    sb.append(entry.second = (char) (entry.first + ((byte) (masked + modifierMetaStateMask) ^ scrollDefaultDelay)));
                    entry.first = entry.second;
                    position = entry.flag + 1;
                }
            }
            // Interning makes equal query strings share one instance.
            String result = sb.toString().intern();
            // Advances stepD from stepC; the parity decides whether the result is returned.
            int counter = stepC + 59;
            SdsTextDecoder.stepD = counter % 128;
            if ((counter % 2 == 0 ? 18 : 6) != 18) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Hands the database to SharedSQLiteStatement, which uses createQuery to prepare its
     * statement.
     */
    public SdsTextDecoder(MelSdsDatabase database) {
        super(database);
    }

    /**
     * Called from the static initializer, so keyTable is replaced on class load.
     */
    public static void initKeyTable() {
        keyTable = new byte[]{};
    }

    /**
     * Builds a name of 1 - offset*2 characters: the first is 116 - base, and each later one adds
     * keyTable[position], starting at 4 - start*4. With offset 0 the array has one character and
     * the loop returns before reading the table; offset 1 gives length -1 and
     * NegativeArraySizeException.
     */
    public static void decodeName(byte offset, int base, short start, Object[] out) {
        int value = 116 - base;
        byte[] table = SdsTextDecoder.keyTable;
        int length = 1 - offset * 2;
        int position = 4 - start * 4;
        byte[] chars = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            int delta = position;
            index = 0;
            position++;
            value += delta;
        } else {
            index = 0;
        }
        while (true) {
            chars[index] = (byte) value;
            if (index == last) {
                // The deprecated String(byte[], int) constructor sets each char's high byte to 0
                // and its low byte to the unsigned byte value.
                out[0] = new String(chars, 0);
                return;
            }
            index++;
            byte step = table[position];
            position++;
            value += step;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased, so the original throwable propagates without
        // wrapping; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
