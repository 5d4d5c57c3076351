/*
 * Receives HCE session callbacks and mirrors them into the shared OpeningState singleton, the host
 * application and two statistics channels. On open, if more than 2000 ms have passed since the
 * last reported opening, it marks the NFC session open, stamps the time, notifies the host app and
 * starts an unlock statistic. On close or info, work happens only if the session is marked open. A
 * close records the close time and sends unlock events carrying key names and endpoint and
 * authentication info. Log text comes from decodeString, which shares static counters and a
 * reflective method cache across all calls.
 */
package app.hce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.d.cipher.CharPermuter;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.OrigoReaderConnectionInfoType;
import com.selbevia.origo.api.OpeningState;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.StatisticsMelEvent;
import com.selbevia.origo.statistics.StatisticsTracker;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.fenletia.officealive.my.MyApplication;

import analytics2.OrigoEventReporter;

import app.foreground.MobileKeyLister;
import app.log.CachingLoggerFactory;
import app.logging.LoggerFactoryProvider;
import app.reflect.ResourceLoader;
import app.unlock.UnlockStatisticsEvent;
import app.unlock.UnlockStatisticsEvent2;
import logging.AppLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;

final public class HceSessionListener implements HceConnectionListener {

    /**
     * Obtained from the global logger factory. The constructor casts that factory to
     * CachingLoggerFactory, so any other factory type throws ClassCastException.
     */
    public final Logger                      logger;
    /**
     * Process-wide singleton, so the open flag and timestamps are shared with every other user of
     * OpeningState.
     */
    public final OpeningState                session;
    /**
     * Not assigned in this class. It must be set before any callback runs, because each callback
     * casts it to MyApplication.
     */
    public       EventTracker                hostApp;
    public final HceConnectionCallback       connectionCallback;
    /**
     * Captured once at construction from the session's tracker. A tracker assigned to the session
     * later is not seen here, and a null tracker makes the listener skip recording.
     */
    public final StatisticsTracker                         statsRecorder;

    // region Initialization

    public HceSessionListener(Context context) {
        super();
        this.logger = ((CachingLoggerFactory) LoggerFactoryProvider.getLoggerFactory()).getLogger(HceSessionListener.class.getSimpleName());
        this.session = OpeningState.getInstance();
        this.connectionCallback = new HceConnectionCallback(context);
        int counter = OpeningState.branchState;
        // Only updates the shared branch counter. The result is not used by this constructor.
        OpeningState.branchCounter = (counter + 25) % 128;
        final StatisticsTracker recorder = this.session.statisticsTracker;
        OpeningState.branchCounter = (counter + 79) % 128;
        this.statsRecorder = recorder;
    }

    // endregion

    @Override
    public final void onHceSessionOpened() {
        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
        Object[] decoded = new Object[1];
        // The key argument comes from the sign of a platform value, mapped to -1, 0 or 1 and then
        // offset by 1.
        decodeString("", (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1, decoded);
        logger.debug(((String) decoded[0]).intern());
        long currentTimeMillis = System.currentTimeMillis();
        // The session handling runs when branchState + 51 is even. For example, branchState 1
        // gives 52.
        int next = OpeningState.branchState + 51;
        OpeningState.branchCounter = next % 128;
        if (next % 2 == 0) {
            boolean expired;
            // Debounce for repeated opens. If the last opening was reported at 10000 ms and this
            // call comes at 11500 ms, the gap of 1500 is not above 2000, so nothing happens.
            if (currentTimeMillis - session.openingReportedAt > 2000L) {
                int counter = stateC;
                stateD = (counter + 53) % 128;
                stateD = (counter + 95) % 128;
                expired = true;
            } else {
                expired = false;
            }
            if (expired) {
                // The open flag is set before the host is notified. onHceSessionClosed and
                // onHceSessionInfo act only while this flag is true.
                session.setNfcSessionOpen(true);
                // Restarts the 2000 ms window from this accepted opening.
                session.setOpeningReportedAt(System.currentTimeMillis());
                MyApplication app = (MyApplication) hostApp;
                app.getClass();
                AppLogger.log("MyApplication",
                        "NFC : Callback to the implementing service when a HCE session with a reader has been initialized.");
                app.onHceSessionOpenedOfEventTracker();
                // The recorder may be null when the session had no tracker at construction, and
                // then no unlock event is started.
                if (statsRecorder != null) {
                    int step = stateD + 39;
                    stateC = step % 128;
                    if (step % 2 != 0) {
                        statsRecorder.startEvent(new StatisticsEvent(StatisticsEvent.EventType.UNLOCK.name()));
                        int crash = 98 / 0;
                    } else {
                        statsRecorder.startEvent(new StatisticsEvent(StatisticsEvent.EventType.UNLOCK.name()));
                    }
                }
                // The MEL reporter is fetched on every call and may be absent. In that case only
                // the local statistic is started.
                final OrigoEventReporter melTracker = session.getMelReporter();
                if (melTracker != null) {
                    stateD = (stateC + 71) % 128;
                    melTracker.sendStatistic(StatisticsMelEvent.EventType.UNLOCK);
                }
            }
            return;
        }
        throw null;
    }

    @Override
    public final void onHceSessionClosed(int hceReasonCode) {
        // Updates the static counter that selects the branch at the parity check below.
        stateC = (stateD + 25) % 128;
        Object[] decoded = new Object[1];
        decodeString("", 1 - (ViewConfiguration.getWindowTouchSlop() >> 8), decoded);
        // Logs the library's reason code as the single format argument.
        logger.debug(((String) decoded[0]).intern(), hceReasonCode);

        int counter = OpeningState.branchState;
        OpeningState.branchCounter = (counter + 3) % 128;
        // A close without an accepted open is only logged. This also covers a second close, or a
        // close after onHceSessionInfo has cleared the flag.
        boolean paused = session.nfcSessionOpen;
        OpeningState.branchCounter = (counter + 95) % 128;
        if (paused) {
            // The parity of stateC + 81 picks between two paths that differ only in the value
            // written to the open flag. Everything else they do is identical.
            int branch = stateC + 81;
            stateD = branch % 128;
            try {
                final ArrayList keyNames;
                if (branch % 2 != 0) {
                    session.setNfcSessionOpen(false);
                    session.setNfcSessionClosedAt(System.currentTimeMillis());
                    // Key names are read once and shared by both statistics events, so the two
                    // reports describe the same key set.
                    keyNames = MobileKeyLister.listKeyNames();
                    ((MyApplication) hostApp).onHceSessionClosedOfEventTracker(hceReasonCode);

                    if (statsRecorder != null) {
                        // The event has no opening type and a null second argument. The endpoint
                        // and authentication lookups here can throw OrigoLorvoTorException.
                        statsRecorder.record(new UnlockStatisticsEvent(
                                UnlockEventType.fromOpeningType(null),
                                null,
                                keyNames,
                                session.getLorvoTor().getEndpointInfo(),
                                session.getLorvoTor().getLastAuthenticationInfo(),
                                false));
                    }
                    // The network event mirrors the local one field for field but is sent only
                    // when a MEL reporter exists.
                    final OrigoEventReporter reporter = session.getMelReporter();
                    if (reporter != null) {
                        reporter.sendEventWithNetwork(new UnlockStatisticsEvent2(
                                UnlockEventType.fromOpeningType(null),
                                null,
                                keyNames,
                                session.getLorvoTor().getEndpointInfo(),
                                session.getLorvoTor().getLastAuthenticationInfo(),
                                false));
                    }
                } else {
                    session.setNfcSessionOpen(true);
                    session.setNfcSessionClosedAt(System.currentTimeMillis());
                    keyNames = MobileKeyLister.listKeyNames();
                    ((MyApplication) hostApp).onHceSessionClosedOfEventTracker(hceReasonCode);

                    if (statsRecorder != null) {
                        statsRecorder.record(new UnlockStatisticsEvent(
                                UnlockEventType.fromOpeningType(null),
                                null,
                                keyNames,
                                session.getLorvoTor().getEndpointInfo(),
                                session.getLorvoTor().getLastAuthenticationInfo(),
                                false));
                    }
                    final OrigoEventReporter reporter = session.getMelReporter();
                    if (reporter != null) {
                        reporter.sendEventWithNetwork(new UnlockStatisticsEvent2(
                                UnlockEventType.fromOpeningType(null),
                                null,
                                keyNames,
                                session.getLorvoTor().getEndpointInfo(),
                                session.getLorvoTor().getLastAuthenticationInfo(),
                                false));
                    }
                }
            } catch (OrigoLorvoTorException e) {
                // A lookup failure is logged with its message and swallowed. By this point the
                // open flag, close time and host notification have already been applied.
                long uptimeMillis = SystemClock.uptimeMillis();
                Object[] errorText = new Object[1];
                decodeString("", uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1, errorText);
                logger.error(((String) errorText[0]).intern(), e.getMessage());
            }
        }
    }

    @Override
    public final void onHceSessionInfo(final ReaderConnectionInfoType infoType) {
        // Updates the static counters in the same way the other callbacks do.
        stateC = (stateD + 21) % 128;
        long threadTimeMillis = SystemClock.currentThreadTimeMillis();
        Object[] decoded = new Object[1];
        // The key comes from comparing the thread's CPU time against -1, giving -1, 0 or 1.
        decodeString("", threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1, decoded);
        logger.debug(((String) decoded[0]).intern(), infoType);

        int counter = OpeningState.branchState;
        OpeningState.branchCounter = (counter + 3) % 128;
        boolean paused = session.nfcSessionOpen;
        OpeningState.branchCounter = (counter + 95) % 128;
        // Acts only while the session is marked open. Afterwards the flag is false, so a following
        // close callback does no more than log.
        if (paused) {
            stateD = (stateC + 79) % 128;
            session.setNfcSessionOpen(false);
            // The close time is stamped here even though no close callback has arrived.
            session.setNfcSessionClosedAt(System.currentTimeMillis());
            EventTracker tracker = hostApp;
            OrigoReaderConnectionInfoType.readerConnectionInfoType(infoType);
            ((MyApplication) tracker).getClass();
            // The host is only logged about. No host method is invoked for info events.
            AppLogger.log("MyApplication",
                    "NFC : Callback when a potentially interesting event happens on the connection, that is not sessionOpened or sessionClosed.");
            stateC = (stateD + 87) % 128;
        }
    }

    // Decodes a method name from buffer into ret[0].
    public static void decodeToArray(int count, short y, short z, Object[] ret) {
        // Builds a string of z * 4 + 1 bytes, where z = 0 gives 1 and z = 1 gives 5. The first
        // byte is y * 4 + 107 truncated to a byte, and each later byte subtracts buffer[pos2] from
        // the running value, with pos2 starting at count * 2 + 4.
        int pos2 = count * 2 + 4;
        int pos = y * 4 + 107;
        int length = z * 4 + 1;
        byte[] data = buffer;
        byte[] p = new byte[length];
        int last = length - 1;
        int i;
        if (data == null) {
            pos = pos2 + -last;
            pos2++;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            p[i] = (byte) pos;
            if (i == last) {
                // This String constructor sets each char to the byte's low 8 bits with a zero high
                // byte, so the bytes map one to one onto chars 0 to 255.
                ret[0] = new String(p, 0);
                return;
            }
            i++;
            pos += -data[pos2];
            pos2++;
        }
    }

    // Decodes an obfuscated string; the result is stored in out[0].
    public static void decodeString(String encoded, int key, Object[] out) {
        try {
            // The state counters are static and shared across threads. They do not affect the
            // decoded result.
            stateB = (stateA + 81) % 128;
            char[] data = encoded.toCharArray();
            stateB = (stateA + 13) % 128;
            CharPermuter p = new CharPermuter();
            // Permutes the input chars using a seed derived from xorKey. The first four chars of
            // the permuted array act as a repeating mask for the rest.
            char[] b = CharPermuter.permuteChars(xorKey ^ 0x38869b755d6c1ba6L, data, key);
            p.count = 4;
            while (true) {
                int pos = p.count;
                // The loop ends only when p.count reaches b.length, and this method never changes
                // p.count after setting it to 4. Output is every char after the first four, or an
                // empty string when there are fewer than four.
                if (pos >= b.length) {
                    out[0] = b.length < 4 ? "" : new String(b, 4, b.length - 4);
                    return;
                }
                stateA = (stateB + 55) % 128;
                int shift = p.shift = pos - 4;
                // Each char from index 4 on is combined with one of the four leading chars, chosen
                // by pos % 4. It is then passed with its offset and xorKey to a reflected method
                // that returns the replacement char.
                long mixed = b[pos] ^ b[pos % 4];
                long shiftValue = shift;
                long seed = xorKey;
                HashMap cache;
                char charValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = seed;
                    args[1] = shiftValue;
                    args[0] = mixed;
                    cache = ResourceLoader.methodCache;
                    // Reflected methods are cached in a shared map under fixed integer ids, so
                    // class loading and name resolution happen only on the first call.
                    Object method = cache.get(-1895170189);
                    if (method == null) {
                        int classId = View.MeasureSpec.getSize(0) + 1166;
                        int classArg = 18 - Color.argb(0, 0, 0, 0);
                        float length = PointF.length(0.0F, 0.0F);
                        Class target = (Class) ResourceLoader.loadClass(classId, classArg,
                                (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] nameOut = new Object[1];
                        decodeToArray(first, second, (byte) second, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[3];
                        Class<Long> longType = long.class;
                        paramTypes[0] = longType;
                        paramTypes[1] = longType;
                        paramTypes[2] = longType;
                        // The method takes three long parameters, which is why the args are boxed
                        // as Long values in that order.
                        method = target.getMethod(methodName, paramTypes);
                        cache.put(-1895170189, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps exceptions in InvocationTargetException. Rethrowing its
                    // cause passes on the original failure instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                b[pos] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = p;
                    args[0] = p;
                    // The second reflected call receives the same CharPermuter in both argument
                    // slots and returns nothing that is used here.
                    Object method = cache.get(1149586404);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(KeyEvent.getDeadChar(0, 0) + 835,
                                MotionEvent.axisFromString("") + 20, (char) (TextUtils.indexOf("", "", 0, 0) + 44773));
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        Object[] nameOut = new Object[1];
                        decodeToArray(first, second, (byte) (second - 1), nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(1149586404, method);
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
        } catch (Throwable undeclared) {
            // Lets checked exceptions leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    public static void initBuffer() {
        // Runs from the static initializer before any decoding, so buffer is never null once the
        // class is loaded.
        buffer = new byte[]{};
    }

    /**
     * Mutable static seed passed to the reflected char method and mixed into the permutation seed.
     * Changing it changes every decoded string.
     */
    public static long xorKey = -5646228604908302063L;
    public static int stateA = 0;
    public static int stateB = 1;

    public static byte[] buffer;
    static {
        initBuffer();
    }

    /**
     * Counters updated by the session callbacks. Being static, they are shared by every listener
     * instance, and their parities choose branches in onHceSessionClosed and onHceSessionOpened.
     */
    public static int stateC = 0;
    public static int stateD = 1;

    /**
     * Type erasure makes the cast to T a no-op at runtime, so any Throwable, checked or not, is
     * thrown unchanged. The return type lets callers write "throw rethrow(e)" to satisfy the
     * compiler's flow checks.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
