/*
 * Receives the BLE reader session callbacks from the mobile keys SDK and turns each session into
 * statistics, user feedback and a history entry. An open event marks the shared OpeningState
 * session flag and starts UNLOCK and UNLOCK_FAILED statistics events. A failure or close event may
 * pass the outcome to handleOpeningResult, which records one success or failure event for the
 * tracker and the network reporter. It then logs, shows a toast, writes a HistoryLog row and
 * clears the flag. Debug messages come from decode, which rebuilds text through reflectively found
 * static methods cached in ResourceLoader.methodCache.
 */
package app.ble;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.StatisticsMelEvent;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.selbevia.origo.statistics.ble.UnlockFailedTimedEvent;
import com.selbevia.origo.statistics.ble.UnlockFailedTimedMelEvent;
import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyApplication;
import com.d.cipher.Frame;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ble.reader.ReaderAdapterFactory;
import analytics2.OrigoEventReporter;
import com.selbevia.origo.statistics.StatisticsTracker;
import history.HistoryLog;
import app.foreground.MobileKeyLister;
import app.logging.LoggerFactoryProvider;
import app.log.CachingLoggerFactory;
import app.readers.ReaderCache;
import app.reflect.ResourceLoader;
import app.unlock.UnlockStatisticsEvent;
import app.unlock.UnlockStatisticsEvent2;
import logging.AppLogger;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class ReaderSessionListener implements ReaderConnectionListener {

    // Table used by decodeName to rebuild reflected method names.
    public static byte[] keyBytes;
    /**
     * Updated modulo 128 inside decode, so it stays in 0..127; decode chooses its XOR step from
     * the parity of decodeSeed plus a constant.
     */
    public static int decodeCounter;
    /**
     * Partner of decodeCounter; each is rewritten from the other plus a constant, modulo 128.
     */
    public static int decodeSeed;
    /**
     * Shared branch counter for the callbacks, handleOpeningResult and isAuthorizedReader; those
     * methods pick paths from the parity of these values plus a constant, so changing any constant
     * can change which path runs.
     */
    public static int flowCounter;
    /**
     * Partner of flowCounter; it is rewritten from flowCounter plus a constant modulo 128 at many
     * steps, so its value depends on the exact order of calls.
     */
    public static int flowSeed;
    /**
     * Character grid that decode reads row by row with rows of the mapped encodedWidth; each entry
     * passes through a reflective char mapping before use.
     */
    public static char[] alphabet;
    /**
     * Raw grid width; decode passes it through the same reflective mapping as the alphabet entries
     * before using it as the row length.
     */
    public static char encodedWidth;
    /**
     * Must be set to a MyApplication before any callback runs, because each callback casts it and
     * uses its session time, history log and system services.
     */
    public ReaderSessionObserver application;
    public final Logger logger;
    /**
     * Set by handleOpeningResult once an outcome is being reported; handleOpeningResult returns
     * early when it is already true, and the failure and close callbacks clear it just before
     * calling it.
     */
    public boolean sessionActive;
    /**
     * Shared OpeningState singleton that holds the BLE session flag, the NFC close time, the
     * statistics tracker and the network reporter for every listener.
     */
    public final com.selbevia.origo.api.OpeningState lorvoTor;
    public final ReaderConnectionCallback connectionCallback;
    /**
     * Read once from the OpeningState in the constructor; it can be null, so every use checks it
     * first.
     */
    public final StatisticsTracker statistics;

    static {
        // Runs before the counters are set, so keyBytes exists before any decodeName call can read
        // it.
        initKeyBytes();
        decodeCounter = 0;
        decodeSeed = 1;
        flowCounter = 0;
        flowSeed = 1;
        alphabet = new char[]{};
        encodedWidth = '\u2aad';
    }

    /**
     * Takes the logger from the provider's factory, which must be a CachingLoggerFactory or the
     * cast throws ClassCastException. The constructor captures the statistics tracker once instead
     * of reading it per event.
     */
    public ReaderSessionListener(Context context) {
        ILoggerFactory factory = LoggerFactoryProvider.getLoggerFactory();
        this.logger = ((CachingLoggerFactory) factory).getLogger(ReaderSessionListener.class.getSimpleName());
        this.sessionActive = false;
        this.lorvoTor = com.selbevia.origo.api.OpeningState.getInstance();
        this.connectionCallback = new ReaderConnectionCallback(context);
        // Advances the library's own branch counter modulo 128, which keeps it in 0..127.
        int libraryCounter = com.selbevia.origo.api.OpeningState.branchState;
        com.selbevia.origo.api.OpeningState.branchCounter = (libraryCounter + 25) % 128;
        StatisticsTracker statistics = this.lorvoTor.statisticsTracker;
        com.selbevia.origo.api.OpeningState.branchCounter = (libraryCounter + 79) % 128;
        this.statistics = statistics;
    }

    @Override
    public final void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        flowCounter = (flowSeed + 95) % 128;
        // Offset and length are built from platform calls with fixed inputs, so they come out the
        // same on every call; View.getDefaultSize(0, 0) returns 0 for an UNSPECIFIED spec, giving
        // a length of 52.
        byte offset = (byte) (60 - ExpandableListView.getPackedPositionChild(0L));
        int length = View.getDefaultSize(0, 0) + 52;
        Object[] out = new Object[1];
        decode(offset, length,
                "",
                out);
        // A null reader is logged with an empty address instead of throwing.
        this.logger.debug(((String) out[0]).intern(), reader != null ? reader.address() : "", openingType);
        int libraryStep = com.selbevia.origo.api.OpeningState.branchCounter + 17;
        int libraryCounter = com.selbevia.origo.api.OpeningState.branchState = libraryStep % 128;
        boolean initialized = this.lorvoTor.bleSessionOpen;
        com.selbevia.origo.api.OpeningState.branchCounter = (libraryCounter + 13) % 128;
        // Takes the branch only when bleSessionOpen was false; setting it to true here is what
        // later lets onReaderConnectionClosed report the outcome.
        if ((!initialized ? 44 : 56) == 44) {
            this.lorvoTor.setBleSessionOpen(true);
            StatisticsTracker statistics = this.statistics;
            // UNLOCK and UNLOCK_FAILED are both started so that whichever outcome
            // handleOpeningResult records later has a matching open event.
            if ((statistics != null ? 23 : 45) == 23) {
                flowSeed = (flowCounter + 125) % 128;
                statistics.startEvent(new StatisticsEvent(StatisticsEvent.EventType.UNLOCK.name()));
                this.statistics.startEvent(new StatisticsEvent(StatisticsEvent.EventType.UNLOCK_FAILED.name()));
            }
            // The network reporter is optional; with no reporter only the local tracker gets the
            // start events.
            OrigoEventReporter reporter = this.lorvoTor.getMelReporter();
            if (reporter != null) {
                flowSeed = (flowCounter + 45) % 128;
                reporter.sendStatistic(StatisticsMelEvent.EventType.UNLOCK);
                reporter.sendStatistic(StatisticsMelEvent.EventType.UNLOCK_FAILED);
            }
        }
        ScannedReader adapter = ReaderAdapterFactory.createAdapter(reader);
        OrigoOpeningType origoType = OrigoOpeningType.openingType(openingType);
        MyApplication app = (MyApplication) this.application;
        AppLogger.log("MyApplication",
                " BLE : Callback method when a reader session is started. openingType:" + origoType.toString() + "; "
                + adapter.getReader().toString());
        // Saved here so the failure and close callbacks can print the session length in seconds.
        app.sessionStartTime = System.currentTimeMillis();
        app.startSession();
        ((Vibrator) app.getSystemService("vibrator")).vibrate(1000L);
        Toast.makeText(app, app.getString(R.string.app_name) + "\nCommunicating with reader", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        byte offset = (byte) (79 - TextUtils.getOffsetAfter("", 0));
        int slop = ViewConfiguration.getTouchSlop() >> 8;
        // 1 while the status must not be reported as a failed unlock
        int skipReport = 1;
        Object[] out = new Object[1];
        decode(offset, slop + 52,
                "",
                out);
        String message = ((String) out[0]).intern();
        String address;
        // A null reader gives an empty address, so the debug log line never dereferences it.
        if ((reader != null ? 75 : 52) != 75) {
            flowCounter = (flowSeed + 103) % 128;
            address = "";
        } else {
            address = reader.address();
        }
        this.logger.debug(message, address, openingStatus);
        long currentTimeMillis = System.currentTimeMillis();
        int libraryStep = com.selbevia.origo.api.OpeningState.branchState + 125;
        int libraryCounter = com.selbevia.origo.api.OpeningState.branchCounter = libraryStep % 128;
        // Time the last NFC session closed; a BLE failure soon after an NFC opening is not counted
        // as a failed unlock.
        long lastEventTime = this.lorvoTor.nfcSessionClosedAt;
        int libraryStepNext = libraryCounter + 49;
        com.selbevia.origo.api.OpeningState.branchState = libraryStepNext % 128;
        if ((libraryStepNext % 2 == 0 ? 1 : 0) == 0) {
            int timeoutElapsed;
            // Example: NFC closed at 10000 ms and the failure arrives at 11500 ms; 1500 is not
            // over 2000, so timeoutElapsed is 0 and nothing is reported, yet the toast and history
            // row below still appear.
            if ((currentTimeMillis - lastEventTime > 2000L ? 1 : 0) != 1) {
                timeoutElapsed = 0;
            } else {
                int counter = flowCounter;
                flowSeed = (counter + 53) % 128;
                flowSeed = (counter + 11) % 128;
                timeoutElapsed = 1;
            }
            if (timeoutElapsed != 0) {
                // Clears the guard so handleOpeningResult will accept this failure.
                this.sessionActive = false;
                flowSeed = (flowCounter + 15) % 128;
                // TIMED_OUT leaves skipReport at 1, so time-outs are never reported as failed
                // unlocks.
                if (!OpeningStatus.TIMED_OUT.equals(openingStatus)) {
                    int step = flowSeed + 65;
                    flowCounter = step % 128;
                    if (step % 2 != 0) {
                        OpeningStatus.BUSY.equals(openingStatus);
                        throw null;
                    }
                    // BUSY and OUT_OF_RANGE are also left unreported; any other status, such as
                    // REJECTED, sets skipReport to 0.
                    if ((!OpeningStatus.BUSY.equals(openingStatus) ? 78 : 33) == 78
                            && !OpeningStatus.OUT_OF_RANGE.equals(openingStatus)) {
                        skipReport = 0;
                    }
                }
                if (skipReport == 0) {
                    // A null OpeningResult makes handleOpeningResult take its failure-status path,
                    // which uses openingType and openingStatus instead.
                    handleOpeningResult(reader, openingType, openingStatus, null);
                }
            }
            ScannedReader adapter = ReaderAdapterFactory.createAdapter(reader);
            OrigoOpeningType origoType = OrigoOpeningType.openingType(openingType);
            OrigoOpeningStatus origoStatus = OrigoOpeningStatus.openingStatus(openingStatus);
            MyApplication app = (MyApplication) this.application;
            AppLogger.log("MyApplication", "BLE : Callback when a connection could not be initialized.");
            AppLogger.log("MyApplication", "BLE : openingType : " + origoType.toString());
            AppLogger.log("MyApplication", "BLE : openingStatus : " + origoStatus.toString());
            origoStatus.toString();
            String statusText;
            // Maps the SDK status to the toast text; a status not listed here shows as "Unknown
            // status(NAME)" with the status's own text.
            if (origoStatus == OrigoOpeningStatus.MOTION_NOT_SUPPORTED) {
                statusText = "Twist and Go not supported by reader";
            } else if (origoStatus == OrigoOpeningStatus.BUSY) {
                statusText = "Busy";
            } else if (origoStatus == OrigoOpeningStatus.OUT_OF_RANGE) {
                statusText = "Out of range";
            } else if (origoStatus == OrigoOpeningStatus.TIMED_OUT) {
                statusText = "Timed out";
            } else if (origoStatus == OrigoOpeningStatus.REJECTED) {
                statusText = "Mobile ID rejected";
            } else {
                statusText = new StringBuilder("Unknown status(").append(origoStatus.toString()).append(")").toString();
            }
            Toast.makeText(app, app.getString(R.string.app_name) + "\n" + statusText, Toast.LENGTH_SHORT).show();
            long finishedTimeMillis = System.currentTimeMillis();
            // The duration is (now − sessionStartTime) / 1000.0; for example, 3250 ms since the
            // open callback prints as 3.25.
            AppLogger.log("MyApplication",
                    new StringBuilder("*** ").append(adapter.getName()).append("; ").append(statusText).append("; ")
                    .append(adapter.getAddress()).append("").append(origoType.toString()).append("; ")
                    .append((finishedTimeMillis - app.sessionStartTime) / 1000.0).append("").toString());
            // prepare is called before addEntry, matching the order used in
            // onReaderConnectionClosed.
            app.historyLog.prepare();
            // The timestamp uses the device's default locale and local time zone.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            String details = new StringBuilder("").append(adapter.getName()).append("; ").append(adapter.getAddress())
                    .append("").append(origoType.toString()).append("; ")
                    .append((finishedTimeMillis - app.sessionStartTime) / 1000.0).append("").toString();
            String userId = MyApplication.getSignedInUserId();
            HistoryLog.addEntry(timestamp, statusText, details, userId);
            // Clears the session flag so the next open callback starts fresh statistics events.
            this.lorvoTor.setBleSessionOpen(false);
            return;
        }
        throw null;
    }

    @Override
    public final void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        int step = flowSeed + 29;
        flowCounter = step % 128;
        String message;
        String address;
        resolved: {
            // Both branches build the same kind of debug message with different decode parameters;
            // the parity of flowSeed + 29 chooses which one runs.
            if ((step % 2 != 0 ? 95 : 90) != 90) {
                byte offset = (byte) (90 / TextUtils.getCapsMode("", 0, 1));
                int length = AndroidCharacter.getMirror('*') + 40;
                Object[] out = new Object[1];
                decode(offset, length,
                        "",
                        out);
                message = ((String) out[0]).intern();
                // A null reader skips the address lookup and logs an empty address.
                if (reader == null) {
                    address = "";
                    break resolved;
                }
            } else {
                byte offset = (byte) (TextUtils.getCapsMode("", 0, 0) + 81);
                int length = 100 - AndroidCharacter.getMirror('0');
                Object[] out = new Object[1];
                decode(offset, length,
                        "",
                        out);
                message = ((String) out[0]).intern();
                if (reader == null) {
                    address = "";
                    break resolved;
                }
            }
            flowCounter = (flowSeed + 89) % 128;
            address = reader.address();
            flowSeed = (flowCounter + 37) % 128;
        }
        this.logger.debug(message, address, openingResult.getOpeningType());
        int libraryStep = com.selbevia.origo.api.OpeningState.branchCounter + 17;
        int libraryCounter = com.selbevia.origo.api.OpeningState.branchState = libraryStep % 128;
        boolean initialized = this.lorvoTor.bleSessionOpen;
        com.selbevia.origo.api.OpeningState.branchCounter = (libraryCounter + 13) % 128;
        // Reports only sessions that onReaderConnectionOpened marked as open, so a close with no
        // matching open adds no statistics event.
        if (initialized) {
            this.sessionActive = false;
            // Passing the OpeningResult makes handleOpeningResult decide between success and
            // failure from its status.
            handleOpeningResult(reader, null, null, openingResult);
            flowCounter = (flowSeed + 75) % 128;
        }
        // Cleared whether or not a report was made, so a later open starts new events.
        this.lorvoTor.setBleSessionOpen(false);
        ScannedReader adapter = ReaderAdapterFactory.createAdapter(reader);
        // The wrapper supplies the status and type strings used in the log line and the history
        // row.
        OpeningResultWrapper wrappedResult = new OpeningResultWrapper(openingResult);
        MyApplication app = (MyApplication) this.application;
        AppLogger.log("MyApplication",
                "BLE : Callback method when a reader session has finished. openingResult:" + wrappedResult.toString());
        AppLogger.log("MyApplication", adapter.getName() + "; " + adapter.getReader().toString() + "; " + adapter.getAddress() + "");
        long currentTimeMillis = System.currentTimeMillis();
        AppLogger.log("MyApplication",
                new StringBuilder("*** ").append(adapter.getName()).append("; ").append(wrappedResult.getStatus())
                .append("; ").append(adapter.getAddress()).append("").append(wrappedResult.getType()).append("; ")
                .append((currentTimeMillis - app.sessionStartTime) / 1000.0).append("").toString());
        // The history row stores the wrapper's status text, unlike the failure callback, which
        // stores its own toast wording.
        String statusText = wrappedResult.getStatus().toString();
        app.historyLog.prepare();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String details = new StringBuilder("").append(adapter.getName()).append("; ").append(adapter.getAddress())
                .append("").append(wrappedResult.getType()).append("; ")
                .append((currentTimeMillis - app.sessionStartTime) / 1000.0).append("").toString();
        String userId = MyApplication.getSignedInUserId();
        HistoryLog.addEntry(timestamp, statusText, details, userId);
        wrappedResult.getStatus();
        OrigoOpeningStatus origoOpeningStatus = OrigoOpeningStatus.SUCCESS;
    }

    /**
     * Records one unlock outcome. A non-null openingResult means a finished session: SUCCESS sends
     * UnlockStatisticsEvent to the tracker and UnlockStatisticsEvent2 to the reporter, and any
     * other status sends the failed-timed pair. A null openingResult means a failed connection
     * described by openingType and openingStatus. If sessionActive is already true, the method
     * reports nothing. An OrigoLorvoTorException from the endpoint or authentication lookups is
     * logged as an error. Every path ends by stamping setOpeningReportedAt.
     */
    public final void handleOpeningResult(Reader reader, OpeningType openingType, OpeningStatus openingStatus, OpeningResult openingResult) {
        // Listed once and attached to every event built below.
        ArrayList listKeyNames = MobileKeyLister.listKeyNames();
        done: {
            if ((openingResult != null ? 81 : 69) != 69) {
                int seed = flowSeed;
                flowCounter = (seed + 65) % 128;
                int step = seed + 119;
                flowCounter = step % 128;
                Throwable error;
                failed: {
                    OrigoEventReporter reporter;
                    try {
                        if (step % 2 != 0) {
                            byte offset = (byte) (80 / ExpandableListView.getPackedPositionType(0L));
                            long packedPosition = ExpandableListView.getPackedPositionForChild(1, 1);
                            int length = 7 / (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
                            Object[] out = new Object[1];
                            decode(offset, length,
                                    "",
                                    out);
                            this.logger.debug(((String) out[0]).intern());
                            // Returns without reporting when an outcome is already being reported
                            // in this session.
                            if (this.sessionActive) {
                                break done;
                            }
                        } else {
                            byte offset = (byte) (99 - ExpandableListView.getPackedPositionType(0L));
                            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            int length = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 42;
                            Object[] out = new Object[1];
                            decode(offset, length,
                                    "",
                                    out);
                            this.logger.debug(((String) out[0]).intern());
                            if ((!this.sessionActive ? 54 : 12) != 54) {
                                break done;
                            }
                        }
                        // Set before any event is sent, so a second call from the same session
                        // returns early even if sending throws.
                        this.sessionActive = true;
                        reporter = this.lorvoTor.getMelReporter();
                        // Any status other than SUCCESS is treated as a failed unlock.
                        if ((openingResult.getOpeningStatus() == OpeningStatus.SUCCESS ? 94 : 36) != 94) {
                            boolean isAuthorizedReader = isAuthorizedReader(reader);
                            StatisticsTracker statistics = this.statistics;
                            if (statistics != null) {
                                // The SDK status is converted by enum name, so each OpeningStatus
                                // name must also exist in UnlockFailedTimedEvent.Status, or
                                // valueOf throws IllegalArgumentException.
                                statistics.record(new UnlockFailedTimedEvent(UnlockEventType.fromOpeningType(openingResult.getOpeningType()),
                                        reader, UnlockFailedTimedEvent.Status.valueOf(openingResult.getOpeningStatus().name()),
                                        listKeyNames, this.lorvoTor.getLorvoTor().getEndpointInfo(),
                                        this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(), isAuthorizedReader));
                            }
                            if (reporter != null) {
                                // Same payload as the tracker event, but sent through the
                                // reporter's network path using the MEL status enum.
                                reporter.sendEventWithNetwork(new UnlockFailedTimedMelEvent(UnlockEventType.fromOpeningType(openingResult.getOpeningType()),
                                        reader, UnlockFailedTimedMelEvent.Status.valueOf(openingResult.getOpeningStatus().name()),
                                        listKeyNames, this.lorvoTor.getLorvoTor().getEndpointInfo(),
                                        this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(), isAuthorizedReader));
                            }
                            break done;
                        }
                    } catch (OrigoLorvoTorException e) {
                        error = e;
                        break failed;
                    }
                    int successStep = flowCounter + 63;
                    flowSeed = successStep % 128;
                    boolean isAuthorizedReader;
                    reported: {
                        recorded: {
                            try {
                                // Success path. If the tracker is present, it records the event
                                // and then updates flowCounter. If the tracker is null, it skips
                                // that update. Either way, control reaches the reporter step.
                                if ((successStep % 2 == 0 ? 0 : 1) != 0) {
                                    isAuthorizedReader = isAuthorizedReader(reader);
                                    StatisticsTracker statistics = this.statistics;
                                    if (statistics != null) {
                                        statistics.record(new UnlockStatisticsEvent(UnlockEventType.fromOpeningType(openingResult.getOpeningType()),
                                                reader, listKeyNames, this.lorvoTor.getLorvoTor().getEndpointInfo(),
                                                this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(), isAuthorizedReader));
                                        break recorded;
                                    }
                                    break reported;
                                }
                                isAuthorizedReader(reader);
                            } catch (OrigoLorvoTorException e) {
                                error = e;
                                break failed;
                            }
                            throw null;
                        }
                        flowCounter = (flowSeed + 107) % 128;
                    }
                    // With no reporter, the success is recorded only locally.
                    if (reporter == null) {
                        break done;
                    }
                    try {
                        reporter.sendEventWithNetwork(new UnlockStatisticsEvent2(UnlockEventType.fromOpeningType(openingResult.getOpeningType()),
                                reader, listKeyNames, this.lorvoTor.getLorvoTor().getEndpointInfo(),
                                this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(), isAuthorizedReader));
                        break done;
                    } catch (OrigoLorvoTorException e) {
                        error = e;
                    }
                }
                // Reached only when an endpoint or authentication lookup threw; the exception
                // message is logged as an error and the method goes on to stamp the report time.
                byte offset = (byte) (TextUtils.lastIndexOf("", '0', 0) + 123);
                int length = 41 - TextUtils.lastIndexOf("", '0', 0);
                Object[] out = new Object[1];
                decode(offset, length,
                        "",
                        out);
                this.logger.error(((String) out[0]).intern(), error.getMessage());
            } else {
                flowCounter = (flowSeed + 89) % 128;
                // Failure-status path; returns without reporting when sessionActive is already
                // true.
                if ((!this.sessionActive ? 27 : 65) != 27) {
                    break done;
                }
                flowSeed = (flowCounter + 53) % 128;
                try {
                    // Checked before sessionActive is set.
                    boolean isAuthorizedReader2 = isAuthorizedReader(reader);
                    this.sessionActive = true;
                    StatisticsTracker statistics = this.statistics;
                    if (statistics != null) {
                        // openingStatus must be non-null and its name must exist in the
                        // failed-event Status enums, because it is converted by name.
                        statistics.record(new UnlockFailedTimedEvent(UnlockEventType.fromOpeningType(openingType), reader,
                                UnlockFailedTimedEvent.Status.valueOf(openingStatus.name()), listKeyNames,
                                this.lorvoTor.getLorvoTor().getEndpointInfo(), this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(),
                                isAuthorizedReader2));
                    }
                    OrigoEventReporter reporter = this.lorvoTor.getMelReporter();
                    if (reporter != null) {
                        reporter.sendEventWithNetwork(new UnlockFailedTimedMelEvent(UnlockEventType.fromOpeningType(openingType),
                                reader, UnlockFailedTimedMelEvent.Status.valueOf(openingStatus.name()), listKeyNames,
                                this.lorvoTor.getLorvoTor().getEndpointInfo(), this.lorvoTor.getLorvoTor().getLastAuthenticationInfo(),
                                isAuthorizedReader2));
                    }
                    break done;
                } catch (OrigoLorvoTorException e) {
                    byte offset = (byte) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 110);
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    int length = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 41;
                    Object[] out = new Object[1];
                    decode(offset, length,
                            "",
                            out);
                    this.logger.error(((String) out[0]).intern(), e.getMessage());
                }
            }
        }
        // Runs after every path that completes normally, including the early returns, so the
        // OpeningState always records when an outcome was last handled.
        this.lorvoTor.setOpeningReportedAt(System.currentTimeMillis());
        flowSeed = (flowCounter + 107) % 128;
    }

    /**
     * Tells whether the reader's address is in the ReaderCache list. The list is reloaded on every
     * call. When it is non-empty, the answer is containsReaderAddress, and reader must be
     * non-null. When it is empty, the even-parity path returns false.
     */
    public static boolean isAuthorizedReader(Reader reader) {
        int step = flowCounter + 119;
        flowSeed = step % 128;
        if ((step % 2 == 0 ? 2 : 67) == 67) {
            List readers = ReaderCache.getInstance().loadReaders();
            // The address is only read when there are cached readers to compare against.
            if (!readers.isEmpty()) {
                ReaderCache instance = ReaderCache.getInstance();
                String address = reader.address();
                return instance.containsReaderAddress(address, readers);
            }
            int next = flowSeed + 11;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                return false;
            }
            throw null;
        }
        ReaderCache.getInstance().loadReaders().isEmpty();
        throw null;
    }

    // Decodes an obfuscated string; method names for the reflective lookups come from decodeName.
    public static void decode(byte offset, int length, String encoded, Object[] out) {
        // Rebuilds a message string. First the alphabet entries and the width are each mapped
        // through a reflected static int-to-char method. Then the input is read two characters at
        // a time, and each pair is mapped to two table cells. Finally every output character is
        // XORed with a mask. A reflective failure is unwrapped to its cause and rethrown
        // unchecked.
        if (alphabet.length == 0) { out[0] = ""; return; } // blank table: nothing to decode
        try {
            decodeSeed = (decodeCounter + 103) % 128;
            char[] input = encoded.toCharArray();
            decodeSeed = (decodeCounter + 35) % 128;
            Frame frame = new Frame();
            // Each table entry is replaced by the reflected mapping's result; decodedTable gets a
            // new array, so the static alphabet itself is left unchanged.
            char[] table = alphabet;
            int index = 0;
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                for (; index < tableLength; index++) {
                    char entry = table[index];
                    char decodedEntry;
                    try {
                        Object[] args = {(int) entry};
                        HashMap cache = ResourceLoader.methodCache;
                        // The Method is looked up once and then reused from the shared cache under
                        // this integer key; the width step below reads the same key.
                        Object method = cache.get(888871159);
                        if (method == null) {
                            int classId = 1086 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            int nameLength = 20 - (android.os.Process.myTid() >> 22);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) ResourceLoader.loadClass(classId, nameLength,
                                    (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1));
                            byte nameStart = (byte) 0;
                            byte nameEnd = (byte) (nameStart + 1);
                            Object[] name = new Object[1];
                            // decodeName supplies the method name, and the class comes from
                            // ResourceLoader.loadClass using the computed id and length.
                            decodeName(nameStart, nameEnd, (byte) (nameEnd - 1), name);
                            method = type.getMethod((String) name[0], int.class);
                            cache.put(888871159, method);
                        }
                        decodedEntry = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps exceptions in InvocationTargetException, so the
                        // cause is rethrown when present; otherwise the caught Throwable itself is
                        // rethrown.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedTable[index] = decodedEntry;
                }
                table = decodedTable;
            }
            char width;
            try {
                Object[] args = {(int) encodedWidth};
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(888871159);
                if (method == null) {
                    int classId = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1086;
                    int nameLength = 20 - TextUtils.getCapsMode("", 0, 0);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    Class type = (Class) ResourceLoader.loadClass(classId, nameLength,
                            (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1));
                    byte nameStart = (byte) 0;
                    byte nameEnd = (byte) (nameStart + 1);
                    Object[] name = new Object[1];
                    decodeName(nameStart, nameEnd, (byte) (nameEnd - 1), name);
                    method = type.getMethod((String) name[0], int.class);
                    cache.put(888871159, method);
                }
                width = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // An odd length leaves the last character unpaired; it is only shifted down by offset.
            // For example, with length 7, pairedLength is 6, output[6] comes from input[6], and
            // pairs cover indices 0 to 5.
            char[] output = new char[length];
            int pairedLength;
            if ((length % 2 != 0 ? 0 : 1) != 0) {
                pairedLength = length;
            } else {
                pairedLength = length - 1;
                output[pairedLength] = (char) (input[pairedLength] - offset);
            }
            if (pairedLength > 1) {
                // frame.position walks the input two characters at a time; frame carries the pair
                // and the lookup results between the reflective calls.
                frame.position = 0;
                decodeSeed = (decodeCounter + 11) % 128;
                while (true) {
                    int position = frame.position;
                    if (position >= pairedLength) {
                        break;
                    }
                    char first = input[position];
                    frame.fill = first;
                    int next = position + 1;
                    char second = input[next];
                    frame.mark = second;
                    // Two equal characters skip the table entirely; each is just shifted down by
                    // offset.
                    if (first == second) {
                        output[position] = (char) (first - offset);
                        output[next] = (char) (second - offset);
                    } else {
                        HashMap cache;
                        int lookup;
                        try {
                            // The reflected lookup gets the same frame several times and the width
                            // four times; it fills frame.offset, height, stride and limit and
                            // returns a value compared with frame.offset.
                            Object[] args = new Object[13];
                            args[12] = frame;
                            args[11] = (int) width;
                            args[10] = frame;
                            args[9] = frame;
                            args[8] = (int) width;
                            args[7] = frame;
                            args[6] = frame;
                            args[5] = (int) width;
                            args[4] = frame;
                            args[3] = frame;
                            args[2] = (int) width;
                            args[1] = frame;
                            args[0] = frame;
                            cache = ResourceLoader.methodCache;
                            Object method = cache.get(-64870448);
                            if (method == null) {
                                int classId = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1006;
                                int nameLength = View.resolveSize(0, 0) + 20;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class type = (Class) ResourceLoader.loadClass(classId, nameLength,
                                        (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1));
                                byte nameStart = (byte) 0;
                                byte nameEnd = (byte) nameStart;
                                Object[] name = new Object[1];
                                decodeName(nameStart, nameEnd, (byte) nameEnd, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[13];
                                parameterTypes[0] = Object.class;
                                parameterTypes[1] = Object.class;
                                Class<Integer> intType = int.class;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = Object.class;
                                parameterTypes[4] = Object.class;
                                parameterTypes[5] = intType;
                                parameterTypes[6] = Object.class;
                                parameterTypes[7] = Object.class;
                                parameterTypes[8] = intType;
                                parameterTypes[9] = Object.class;
                                parameterTypes[10] = Object.class;
                                parameterTypes[11] = intType;
                                parameterTypes[12] = Object.class;
                                method = type.getMethod(methodName, parameterTypes);
                                cache.put(-64870448, method);
                            }
                            lookup = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int firstColumn = frame.offset;
                        // Taken when the lookup result equals frame.offset. A second reflected
                        // method gives the first table index, and the second index is stride ×
                        // width + offset.
                        if ((lookup == firstColumn ? 89 : 5) != 5) {
                            decodeSeed = (decodeCounter + 29) % 128;
                            int firstIndex;
                            try {
                                Object[] args = new Object[11];
                                args[10] = frame;
                                args[9] = (int) width;
                                args[8] = frame;
                                args[7] = (int) width;
                                args[6] = (int) width;
                                args[5] = frame;
                                args[4] = frame;
                                args[3] = (int) width;
                                args[2] = (int) width;
                                args[1] = frame;
                                args[0] = frame;
                                Object method = cache.get(-330103791);
                                if (method == null) {
                                    Class type = (Class) ResourceLoader.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 732,
                                            19 - (ViewConfiguration.getWindowTouchSlop() >> 8), (char) Color.red(0));
                                    byte nameStart = (byte) 0;
                                    byte nameEnd = (byte) (nameStart + 2);
                                    Object[] name = new Object[1];
                                    decodeName(nameStart, nameEnd, (byte) (nameEnd - 2), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[11];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = Object.class;
                                    parameterTypes[6] = intType;
                                    parameterTypes[7] = intType;
                                    parameterTypes[8] = Object.class;
                                    parameterTypes[9] = intType;
                                    parameterTypes[10] = Object.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(-330103791, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            int secondIndex = frame.stride * width + frame.offset;
                            int slot = frame.position;
                            output[slot] = table[firstIndex];
                            output[slot + 1] = table[secondIndex];
                        } else {
                            int firstRow = frame.height;
                            int secondRow = frame.stride;
                            // Rows differ: each output takes its own row with the other
                            // character's column, read from the row-major table.
                            if ((firstRow == secondRow ? 65 : 71) != 65) {
                                int secondIndex = secondRow * width + frame.limit;
                                int slot = frame.position;
                                output[slot] = table[firstRow * width + firstColumn];
                                output[slot + 1] = table[secondIndex];
                            } else {
                                decodeCounter = (decodeSeed + 1) % 128;
                                // Same row: both columns move one place left, with wrap-around.
                                // With width 5, column 0 becomes (0 + 5 − 1) % 5 = 4, and column 3
                                // becomes 2. The shifted columns are stored back in frame.
                                int shiftedSecondColumn = frame.limit = (frame.limit + width - 1) % width;
                                int shiftedFirstColumn = frame.offset = (firstColumn + width - 1) % width;
                                int slot = frame.position;
                                output[slot] = table[firstRow * width + shiftedSecondColumn];
                                output[slot + 1] = table[secondRow * width + shiftedFirstColumn];
                            }
                        }
                    }
                    frame.position += 2;
                }
            }
            int cursor = 0;
            // Final masking pass; the parity of decodeSeed + 119 picks the mask, and on the odd
            // path the cursor jumps ahead by 77 instead of 1.
            while ((cursor < length ? 97 : 29) == 97) {
                int step = decodeSeed + 119;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    output[cursor] ^= 0x227;
                    cursor += 77;
                    continue;
                }
                output[cursor] ^= 0x359a;
                cursor++;
            }
            out[0] = new String(output);
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs once from the static initializer before any decodeName call.
     */
    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    // Rebuilds a reflected method name from keyBytes.
    public static void decodeName(short start, short seed, short length, Object[] out) {
        int index = 4 - start * 4;
        int value = seed + 69;
        byte[] key = keyBytes;
        int size = length * 2 + 1;
        byte[] bytes = new byte[size];
        int position;
        if (key == null) {
            value = index + value;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            if (next == size) {
                out[0] = new String(bytes, 0);
                return;
            }
            value += key[index];
            index++;
            position = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
