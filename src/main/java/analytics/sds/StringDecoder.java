/*
 * Supplies the query text for a Room shared statement on MelSdsDatabase by building it at runtime
 * instead of holding it as a literal. createQuery fills a char buffer from a source array plus an
 * offset. It passes each character, together with decodeKey, through a static method found by
 * reflection, then hands a StreamState to a second reflected method. After the loop it rotates the
 * buffer left and passes it to CharDecoder.decode. Both reflected Method objects are cached by
 * integer key in ResourceLoader.methodCache, so each lookup runs only on its first cache miss.
 */
package analytics.sds;

import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.room.SharedSQLiteStatement;

import com.runtime.cipher.StreamState;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.reflect.ResourceLoader;
import crypto.CharDecoder;

public final class StringDecoder extends SharedSQLiteStatement {
    /**
     * Read by createQuery while it builds the name of the second reflected method; the static
     * initializer sets it through initTable before any other static field.
     */
    public static byte[] table = null;
    public static int branchCounter;
    public static int branchState;
    public static int callCounter;
    /**
     * Passed as the second int argument of the per-character reflective call for every character.
     */
    public static int decodeKey;

    static {
        initTable();
        branchCounter = 0;
        branchState = 1;
        callCounter = 1;
        decodeKey = 778793624;
    }

    @Override
    public final String createQuery() {
        try {
            int step = callCounter + 47;
            int stepMod = step % 128;
            int stepParity = step % 2;
            TextUtils.getOffsetAfter("", 0);
            android.os.Process.myTid();
            MotionEvent.axisFromString("");
            int length = 99 - AndroidCharacter.getMirror('0');
            int charOffset = android.os.Process.getGidForName("") + 99;
            int rotation = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 30;
            char[] source = ""
                    .toCharArray();
            StreamState state = new StreamState();
            char[] decoded = new char[length];
            // The loop re-reads state.position on every pass, and nothing in this method changes
            // it after this line, so the loop moves forward only through the second reflective
            // call that receives state.
            state.position = 0;
            // Decodes the stored query text one character at a time through reflective helpers.
            while (true) {
                int index = state.position;
                if (index < length) {
                    int next = StringDecoder.branchState + 121;
                    StringDecoder.branchCounter = next % 128;
                    int nextParity = next % 2;
                    char ch = decoded[index] = (char) ((state.current = source[index]) + charOffset);
                    int key = StringDecoder.decodeKey;
                    HashMap cache;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = (int) ch;
                        cache = ResourceLoader.methodCache;
                        Object method = cache.get(740402885);
                        // On a cache miss the class is loaded and the (int, int) method is stored
                        // under this key, so later characters and later calls skip the lookup.
                        if (method == null) {
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class loaderClass = (Class) ResourceLoader.loadClass(1
                                    - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                    17 - (ViewConfiguration.getEdgeSlop() >> 16),
                                    (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 14076));
                            Class[] paramTypes = new Class[2];
                            paramTypes[1] = paramTypes[0] = int.class;
                            method = loaderClass.getMethod("", paramTypes);
                            cache.put(740402885, method);
                        }
                        // Invoking with a null target means the looked-up method must be static;
                        // its boxed Character result is unboxed here.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Rethrows the cause of a reflection wrapper so callers see what the
                        // invoked method threw; a throwable without a cause is rethrown as is.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // Second cache key, for a method with two Object parameters; it is invoked
                        // with state as both arguments.
                        Object method = cache.get(1847850377);
                        if (method == null) {
                            long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            long uptime = SystemClock.elapsedRealtime();
                            Class loaderClass = (Class) ResourceLoader.loadClass((actionTimeout < 0L ? -1
                                    : actionTimeout == 0L ? 0 : 1) + 478,
                                    (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 27,
                                    (char) (43169 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] nameHolder = new Object[1];
                            byte[] localTable = StringDecoder.table;
                            int nameLength = zero * 4 + 1;
                            int value = (byte) (minusOne + 1) * 2 + 120;
                            int cursor = minusOne + 4;
                            byte[] nameBytes = new byte[nameLength];
                            int last = nameLength - 1;
                            int pos = 0;
                            int savedLast = 0;
                            int savedCursor = 0;
                            int pending;
                            // With no table, the first pass takes the pending branch and
                            // recomputes value from last and cursor before any byte is written.
                            if (localTable == null) {
                                savedLast = last;
                                savedCursor = cursor;
                                pending = 1;
                            } else {
                                pending = 0;
                            }
                            // Builds the reflective method name from the byte table.
                            while (true) {
                                // A pending pass derives the next byte value from the saved cursor
                                // and table entry, then restores cursor and last for the following
                                // read.
                                if (pending != 0) {
                                    value = -last + cursor;
                                    cursor = savedCursor;
                                    last = savedLast;
                                    pending = 0;
                                    continue;
                                }
                                nameBytes[pos] = (byte) value;
                                if (pos == last) {
                                    // The hibyte String constructor gives each char a high byte of
                                    // 0 and the stored byte as its low byte.
                                    nameHolder[0] = new String(nameBytes, 0);
                                    method = loaderClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                                    cache.put(1847850377, method);
                                    break;
                                }
                                // Reads the next table entry into last and parks the old cursor
                                // and value, so the pending pass can derive the next byte.
                                cursor++;
                                byte nextByte = localTable[cursor];
                                pos++;
                                savedLast = last;
                                last = nextByte;
                                savedCursor = cursor;
                                cursor = value;
                                pending = 1;
                            }
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Rotates the buffer left by state.count: the first count chars move to the end
                // and the rest move to the front. With length 5 and count 2, abcde becomes cdeab.
                // count must lie between 0 and length or arraycopy throws.
                if ((rotation > 0 ? 1 : 0) == 1) {
                    int next = StringDecoder.branchCounter + 9;
                    StringDecoder.branchState = next % 128;
                    int nextParity = next % 2;
                    state.count = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int shift = state.count;
                    System.arraycopy(copy, 0, decoded, length - shift, shift);
                    int tailShift = state.count;
                    System.arraycopy(copy, tailShift, decoded, 0, length - tailShift);
                }
                String result = CharDecoder.decode(decoded);
                int exit = callCounter + 95;
                int exitMod = exit % 128;
                int exitParity = exit % 2;
                return result;
            }
        } catch (Throwable thrown) {
            // Rethrows checked throwables from reflection without wrapping them, since this
            // override cannot declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public StringDecoder(MelSdsDatabase db) {
        super(db);
    }

    /**
     * Called from the static initializer, so table is set before createQuery can run.
     */
    public static void initTable() {
        table = new byte[]{};
    }

    /**
     * The unchecked cast to the inferred T lets any Throwable escape undeclared. The method never
     * returns; its return type lets callers write throw sneakyThrow(e) so the compiler's flow
     * analysis is satisfied.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
