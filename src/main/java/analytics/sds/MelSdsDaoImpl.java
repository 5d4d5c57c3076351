package analytics.sds;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.Counter;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.reflect.ResourceLoader;
import androidx.room.SharedSQLiteStatement;
import crypto.CharDecoder;

@SuppressWarnings("unchecked")
public final class MelSdsDaoImpl extends SharedSQLiteStatement {

    public static byte[] keyBytes = null;
    public static int stateA;
    public static int stateB;
    public static long seedValue;
    public static char[] charTable;

    static {
        initKeys();
        stateA = 0;
        stateB = 1;
        charTable = new char[]{};
        seedValue = 581148140324503884L;
    }

    public static void initKeys() {
        keyBytes = new byte[]{};
    }

    public MelSdsDaoImpl(MelSdsDatabase xtendDb1) {
        super(xtendDb1);
    }

    // Writes the decoded string into out[0], stepping a running value down by the key bytes.
    public static void decodeString(int seed, int offset, short length, Object[] out) {
        int size = length * 4 + 1;
        int value = 110 - seed * 2;
        int keyIndex = offset + 4;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        int next;
        if (keyBytes == null) {
            value += -last;
            index = 0;
        } else {
            index = 0;
        }

        while (true) {
            ++keyIndex;
            next = index + 1;
            bytes[index] = (byte) value;
            if (index == last) {
                String decoded = new String(bytes, 0);
                out[0] = decoded;
                return;
            }

            int step = keyBytes[keyIndex];
            value += -step;
            index = next;
        }
    }

    // Assembles the statement's SQL from the encoded character table through reflective helpers.
    @Override
    public final String createQuery() {
        try {
            SystemClock.uptimeMillis();
            ViewConfiguration.getMinimumFlingVelocity();
            android.os.Process.getElapsedCpuTime();
            int length = 75 - ExpandableListView.getPackedPositionChild(0L);
            long uptime = SystemClock.uptimeMillis();
            char salt = (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 36290);
            int offset = TextUtils.getOffsetAfter("", 0);
            Counter counter = new Counter();
            long[] values = new long[length];
            counter.count = 0;
            while (true) {
                int index = counter.count;
                if ((index < length ? 96 : 39) != 96) {
                    char[] chars = new char[length];
                    counter.count = 0;
                    while (true) {
                        int position = counter.count;
                        if ((position < length ? 39 : 32) != 39) {
                            return CharDecoder.decode(chars);
                        }
                        int charStep = stateA + 115;
                        stateB = charStep % 128;
                        int charParity = charStep % 2;
                        chars[position] = (char) (int) values[position];
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            HashMap cache = ResourceLoader.methodCache;
                            Object method = cache.get(-651387255);
                            if (method == null) {
                                Class target = (Class) ResourceLoader.loadClass(TextUtils.getOffsetAfter("", 0) + 86,
                                        (KeyEvent.getMaxKeyCode() >> 16) + 18, (char) TextUtils.getCapsMode("", 0, 0));
                                byte first = (byte) 1;
                                byte second = (byte) -first;
                                Object[] name = new Object[1];
                                decodeString(first, second, (byte) (second + 1), name);
                                method = target.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-651387255, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }
                int step = stateB + 93;
                stateA = step % 128;
                int parity = step % 2;
                char encoded = charTable[offset + index];
                HashMap cache;
                long decoded;
                try {
                    Object[] args = {(int) encoded};
                    cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1596305679);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(TextUtils.indexOf("", "", 0, 0) + 1026,
                                TextUtils.indexOf("", '0', 0) + 21, (char) (4204 - View.MeasureSpec.getMode(0)));
                        byte first = (byte) 2;
                        byte second = (byte) (first - 3);
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 1), name);
                        method = target.getMethod((String) name[0], int.class);
                        cache.put(-1596305679, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long counterValue = counter.count;
                long seed = MelSdsDaoImpl.seedValue;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) salt;
                    args[2] = seed;
                    args[1] = counterValue;
                    args[0] = decoded;
                    Object method = cache.get(-748119529);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(Color.green(0) + 713,
                                19 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) (View.getDefaultSize(0, 0) + 17964));
                        byte first = (byte) 0;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 1), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[4];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        types[3] = int.class;
                        method = target.getMethod(methodName, types);
                        cache.put(-748119529, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                values[index] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = cache.get(-651387255);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(86 - TextUtils.getTrimmedLength(""),
                                18 - View.combineMeasuredStates(0, 0),
                                (char) ExpandableListView.getPackedPositionGroup(0L));
                        byte first = (byte) 1;
                        byte second = (byte) -first;
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 1), name);
                        method = target.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-651387255, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
