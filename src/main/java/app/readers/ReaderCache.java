/*
 * Keeps one shared cache object that, on first access, moves reader entries saved in
 * EncryptedPrefs into a list of ReaderRecord objects stored as Gson JSON. It also offers static
 * helpers that load that list and check it for a reader address. Every storage key, default value
 * and JSON field name comes from decodeString or decodeBytesString at run time. Both rely on
 * tables set in the static initializer and on helper methods found by reflection, named through
 * decodeMethodName and cached in ResourceLoader.methodCache. Only getInstance triggers
 * getReadersFromSDK, and only on its first call. The static counter fields are shared by every
 * method that touches them, and each new value is taken modulo 128.
 */
package app.readers;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.Frame;
import com.d.cipher.Pair2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbevia.origo.api.sds.internal.EncryptedPrefs;
import app.logging.LoggerFactoryProvider;
import reader.ReaderRecord;
import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The single object lives in instance and carries only the logger; all reader data stays in
 * EncryptedPrefs, and every other member is static.
 */
public final class ReaderCache {

    /**
     * Key character that decodeString passes through a reflected int-to-char helper to get the
     * grid width used for pair lookups; set in initCipherTables.
     */
    public static char encodedWidth;

    /**
     * Value that decodeBytesString passes through a reflected int helper to get the amount
     * subtracted from each looked-up table char; set in initCipherTables.
     */
    public static int encodedOffset;

    /**
     * Created lazily by getInstance and null until its first call.
     */
    public static ReaderCache instance;

    /**
     * Set by ensureSdsService to EncryptedPrefs.INSTANCE; every other method in the class calls
     * EncryptedPrefs.INSTANCE directly instead.
     */
    public static EncryptedPrefs sdsService;

    /**
     * Read only by decodeBytesString, and only after decodeEnabled is found false.
     */
    public static boolean strictDecode;

    /**
     * Running deltas for decodeMethodName; initMethodNameBytes replaces it with an empty array.
     */
    public static byte[] methodNameBytes = null;

    /**
     * Grid of substitution chars for decodeString; initCipherTables leaves it empty, which makes
     * decodeString take its early return.
     */
    public static char[] cipherTable;

    /**
     * Must be true for decodeBytesString to build a result; initCipherTables sets it true.
     */
    public static boolean decodeEnabled;

    /**
     * Table for decodeBytesString, indexed by a source byte plus the caller's offset;
     * initCipherTables leaves it empty, so decodeBytesString takes its early return.
     */
    public static char[] byteCipherTable;

    /**
     * Its low four bits give the base byte of one reflected method name in decodeBytesString: 98 &
     * 0xf is 2.
     */
    public static int methodNameMask;

    /**
     * decodeCounter and decodeSeed are rewritten alternately by the two decode methods, each from
     * the other plus a constant, modulo 128.
     */
    public static int decodeCounter;

    public static int decodeSeed;

    /**
     * flowCounter and flowSeed are rewritten alternately by the reader methods, each from the
     * other plus a constant, modulo 128.
     */
    public static int flowCounter;

    public static int flowSeed;

    /**
     * Named after the simple class name; used only to report a JSON failure during migration.
     */
    public final Logger logger = LoggerFactoryProvider.getLoggerFactory().getLogger(ReaderCache.class.getSimpleName());

    static {
        // The delta array and both decode tables are filled here, before any code can call a
        // decode method, and the counters start from fixed values.
        methodNameMask = 0;
        initMethodNameBytes();
        decodeCounter = 0;
        decodeSeed = 1;
        flowCounter = 0;
        flowSeed = 1;
        initCipherTables();
        ViewConfiguration.getMinimumFlingVelocity();
        ViewConfiguration.getScrollBarFadeDuration();
        ViewConfiguration.getMinimumFlingVelocity();
        // Worked: flowSeed is 1 at this point, so step is 36, flowCounter becomes 36 and the even
        // step skips the branch.
        int step = flowSeed + 35;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            int unused = 51 / 0;
        }
    }

    /**
     * Returns the one shared ReaderCache. The first call creates it, then runs ensureSdsService
     * and the storage migration once; later calls go straight to the return.
     */
    public static ReaderCache getInstance() {
        int entryStep = flowSeed + 67;
        flowCounter = entryStep % 128;
        if (instance == null) {
            instance = new ReaderCache();
            ensureSdsService();
            // Called on the new object because the migration reports failures through that
            // object's logger.
            instance.getReadersFromSDK();
        }
        ReaderCache current = instance;
        int exitStep = flowSeed + 69;
        flowCounter = exitStep % 128;
        if (exitStep % 2 == 0) {
            return current;
        }
        throw null;
    }

    /** Moves stored reader entries into the current storage format and removes the old entry. */
    private void getReadersFromSDK() {
        // The storage key and its default value both come from decodeString, with shift and length
        // computed from platform calls; with the empty cipherTable each result depends only on
        // those two numbers.
        byte keyShift = (byte) (11 - KeyEvent.getDeadChar(0, 0));
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int keyLength = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 16;
        Object[] keyOut = new Object[1];
        decodeString(keyShift, keyLength, "", keyOut);
        String storageKey = ((String) keyOut[0]).intern();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(0);
        int defaultLength = 2 - (ViewConfiguration.getTapTimeout() >> 16);
        Object[] defaultOut = new Object[1];
        decodeString((byte) (bitsPerPixel + 10), defaultLength, "", defaultOut);
        // Reads the saved value, falling back to the second decoded string when nothing is stored
        // under the key.
        String wrappedValue = EncryptedPrefs.INSTANCE.getString(storageKey, ((String) defaultOut[0]).intern());
        // Three nested labels route every outcome: break unchanged ends at the counter update
        // below, break failed ends at the error log, and break migration jumps past both; all
        // three then reach the removal of the old key.
        migration:
        {
            unchanged:
            {
                JSONException failure;
                failed:
                {
                    JSONArray testValue;
                    try {
                        // Parsing comes before the empty check, so a value that is not a JSON
                        // array goes to the error log rather than being treated as empty.
                        testValue = new JSONArray(wrappedValue);
                        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                        byte emptyShift = (byte) ((groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 9);
                        long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        int emptyLength = 1 - (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1);
                        Object[] emptyOut = new Object[1];
                        decodeString(emptyShift, emptyLength, "", emptyOut);
                        // A stored value equal to this decoded string counts as nothing to
                        // migrate.
                        if (Objects.equals(wrappedValue, ((String) emptyOut[0]).intern())) {
                            break unchanged;
                        }
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                    int step = flowCounter + 115;
                    flowSeed = step % 128;
                    List<ReaderRecord> convertedReaders;
                    int index;
                    try {
                        if (step % 2 == 0) {
                            testValue.length();
                            throw null;
                        }
                        // An empty array leaves storage as it is, apart from the old-key removal
                        // at the end.
                        if (testValue.length() <= 0) {
                            break unchanged;
                        }
                        JSONObject firstReader = testValue.getJSONObject(0);
                        byte formatShift = (byte) (92 - (ViewConfiguration.getTapTimeout() >> 16));
                        int formatLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1;
                        Object[] formatOut = new Object[1];
                        decodeString(formatShift, formatLength, "", formatOut);
                        // The first entry decides the format for the whole array: if it has a
                        // non-empty value for this field, every entry is read through its name
                        // field; otherwise the key-id loop below is used.
                        if (!firstReader.optString(((String) formatOut[0]).intern(), "").isEmpty()) {
                            final List<ReaderRecord> readersFormSdk = new ArrayList<>();
                            for (int i = 0; i < testValue.length(); i++) {
                                JSONObject nameSource = testValue.getJSONObject(i);
                                Object[] nameKeyOut = new Object[1];
                                decodeBytesString(TextUtils.getOffsetBefore("", 0) + 127, "", nameKeyOut);
                                final String readerName = nameSource.optString(((String) nameKeyOut[0]).intern(), "");
                                // Stops at the first entry without a name; later entries are
                                // dropped, while those read before it are still saved.
                                if (readerName.isEmpty()) {
                                    break;
                                }
                                JSONObject addressSource = testValue.getJSONObject(i);
                                Object[] addressKeyOut = new Object[1];
                                decodeString((byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 92),
                                        KeyEvent.getDeadChar(0, 0) + 1, "", addressKeyOut);
                                final String readerAddress = addressSource.optString(((String) addressKeyOut[0]).intern(), "");
                                JSONObject idSource = testValue.getJSONObject(i);
                                Object[] idKeyOut = new Object[1];
                                decodeString((byte) (AndroidCharacter.getMirror('0') + 28),
                                        TextUtils.getTrimmedLength("") + 1, "", idKeyOut);
                                final String readerId = idSource.optString(((String) idKeyOut[0]).intern(), "");
                                JSONObject lastUsedSource = testValue.getJSONObject(i);
                                Object[] lastUsedKeyOut = new Object[1];
                                decodeBytesString(127 - (ViewConfiguration.getPressedStateDuration() >> 16), "", lastUsedKeyOut);
                                // optLong yields 0 when the field is absent.
                                final long lastUsed = lastUsedSource.optLong(((String) lastUsedKeyOut[0]).intern());

                                // Constructor order is lastUsed, address, name, id.
                                readersFormSdk.add(new ReaderRecord(lastUsed, readerAddress, readerName, readerId));
                            }
                            // The collected list is written as Gson JSON under a separately
                            // decoded key; control then skips both the error log and the unchanged
                            // branch.
                            String json = new Gson().toJson(readersFormSdk);
                            Object[] targetKeyOut = new Object[1];
                            decodeString((byte) (11 - Drawable.resolveOpacity(0, 0)), TextUtils.indexOf("", "", 0) + 17,
                                    "", targetKeyOut);
                            EncryptedPrefs.INSTANCE.putString(((String) targetKeyOut[0]).intern(), json);
                            break migration;
                        }
                        // Second format: entries identified by a key id, collected into
                        // convertedReaders starting at index 0.
                        convertedReaders = new ArrayList<>();
                        index = 0;
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                    // Each pass either adds one record and reaches index++ through break
                    // nextReader, or saves the list and leaves through break unchanged; a JSON
                    // error breaks out of the loop into the error log.
                    while (true) {
                        nextReader:
                        {
                            try {
                                if (index < testValue.length()) {
                                    JSONObject keySource = testValue.getJSONObject(index);
                                    Object[] keyIdKeyOut = new Object[1];
                                    decodeString((byte) (76 - KeyEvent.getDeadChar(0, 0)), 6 - TextUtils.indexOf("", '0', 0),
                                            "", keyIdKeyOut);
                                    final String keyId = keySource.optString(((String) keyIdKeyOut[0]).intern(), "");
                                    // The first entry with an empty key id, or running past the
                                    // end, ends collection; the records gathered so far are still
                                    // saved.
                                    if (!keyId.isEmpty()) {
                                        JSONObject addressSource = testValue.getJSONObject(index);
                                        Object[] addressKeyOut = new Object[1];
                                        decodeString((byte) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 100),
                                                View.MeasureSpec.getSize(0) + 4, "", addressKeyOut);
                                        final String readerAddress = addressSource.optString(((String) addressKeyOut[0]).intern(), "");
                                        JSONObject idSource = testValue.getJSONObject(index);
                                        Object[] idKeyOut = new Object[1];
                                        decodeBytesString(127 - (ViewConfiguration.getEdgeSlop() >> 16), "", idKeyOut);
                                        final String readerId = idSource.optString(((String) idKeyOut[0]).intern(), "");
                                        JSONObject lastUsedSource = testValue.getJSONObject(index);
                                        Object[] lastUsedKeyOut = new Object[1];
                                        decodeBytesString(KeyEvent.normalizeMetaState(0) + 127, "", lastUsedKeyOut);
                                        final long lastUsed = lastUsedSource.optLong(((String) lastUsedKeyOut[0]).intern());
                                        // The key id goes into the name slot of ReaderRecord.
                                        convertedReaders.add(new ReaderRecord(lastUsed, readerAddress, keyId, readerId));
                                        break nextReader;
                                    }
                                }
                                // Example: for entries whose key ids are present, present, empty,
                                // only the first two records are written.
                                String json = new Gson().toJson(convertedReaders);
                                float maxVolume = AudioTrack.getMaxVolume();
                                Object[] targetKeyOut = new Object[1];
                                decodeString((byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 11),
                                        18 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), "", targetKeyOut);
                                EncryptedPrefs.INSTANCE.putString(((String) targetKeyOut[0]).intern(), json);
                                break unchanged;
                            } catch (JSONException e) {
                                failure = e;
                                break;
                            }
                        }
                        index++;
                        int loopStep = flowCounter + 119;
                        flowSeed = loopStep % 128;
                    }
                }
                // The failure message is logged together with the exception; control then joins
                // the migration exit, so the old key is still removed.
                Object[] messageOut = new Object[1];
                decodeBytesString(127 - Gravity.getAbsoluteGravity(0, 0), "", messageOut);
                logger.error(((String) messageOut[0]).intern(), failure.getMessage(), failure);
                break migration;
            }
            int unchangedStep = flowSeed + 43;
            flowCounter = unchangedStep % 128;
        }
        // Every route through the labels above ends here, so the old entry is removed after a
        // migration, after a no-op and after a logged parse failure alike.
        Object[] oldKeyOut = new Object[1];
        decodeString((byte) (TextUtils.indexOf("", "") + 11), 17 - TextUtils.getCapsMode("", 0, 0), "", oldKeyOut);
        String oldKey = ((String) oldKeyOut[0]).intern();
        int storageStep = flowSeed + 37;
        flowCounter = storageStep % 128;
        boolean oddStep = storageStep % 2 != 0;
        EncryptedPrefs.INSTANCE.remove(oldKey);
        if (oddStep) {
            throw null;
        }
    }

    /** Decodes a string that was encoded as pairs of characters into {@code out[0]}. */
    public static void decodeString(byte shift, int length, String encoded, Object[] out) {
        if (cipherTable.length == 0) { out[0] = "r" + shift + "." + length; return; } // blank table: a token made from the arguments, nothing decoded
        // Any exception, including one raised inside a reflected helper, leaves through
        // sneakyThrow with its type unchanged, so checked exceptions reach callers without a
        // throws clause.
        try {
            int entryStep = decodeCounter + 45;
            decodeSeed = entryStep % 128;
            if (entryStep % 2 == 0) {
                throw null;
            }
            // With a non-empty table, each result char comes from a pair in encoded or, for an odd
            // length, from the last char.
            char[] source = encoded.toCharArray();
            Frame frame = new Frame();
            char[] table = cipherTable;
            // Each grid char is mapped through a reflected int-to-char helper into a fresh array,
            // so cipherTable itself is never modified.
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                for (int position = 0; position < tableLength; position++) {
                    int loopStep = decodeSeed + 85;
                    decodeCounter = loopStep % 128;
                    char decodedChar;
                    try {
                        Object[] args = {(int) table[position]};
                        // Reflected helpers are looked up once and kept in
                        // ResourceLoader.methodCache under a fixed integer key; later calls reuse
                        // the cached Method.
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(888871159);
                        if (method == null) {
                            int classIndex = (KeyEvent.getMaxKeyCode() >> 16) + 1086;
                            int nameLength = 20 - (android.os.Process.myPid() >> 22);
                            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class type = (Class) ResourceLoader.loadClass(classIndex, nameLength,
                                    (char) (1 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1)));
                            byte zero = (byte) 0;
                            Object[] nameOut = new Object[1];
                            // The helper's name comes from decodeMethodName; with both seeds zero
                            // it is one byte long.
                            decodeMethodName((byte) 45, zero, zero, nameOut);
                            method = type.getMethod((String) nameOut[0], int.class);
                            cache.put(888871159, method);
                        }
                        // The helper is static, so invoke gets a null receiver; its Character
                        // result is unboxed into the new table.
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    decodedTable[position] = decodedChar;
                }
                table = decodedTable;
            }
            // The width uses the same cache key as the table loop, so the helper is already cached
            // when that loop has run.
            char widthKey = encodedWidth;
            char width;
            try {
                Object[] args = {(int) widthKey};
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(888871159);
                if (method == null) {
                    long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    long uptimeMillis = SystemClock.uptimeMillis();
                    long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                    Class type = (Class) ResourceLoader.loadClass(
                            1087 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1),
                            21 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            (char) ((threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1) - 1));
                    byte zero = (byte) 0;
                    Object[] nameOut = new Object[1];
                    decodeMethodName((byte) 45, zero, zero, nameOut);
                    method = type.getMethod((String) nameOut[0], int.class);
                    cache.put(888871159, method);
                }
                width = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // result holds exactly length chars; encoded must be at least that long, since source
            // is indexed up to length - 1.
            char[] result = new char[length];
            int pairedLength;
            // Example: length 5 gives pairedLength 4, so chars 0 to 3 are handled as two pairs and
            // char 4 takes the separate path.
            if (length % 2 == 0) {
                pairedLength = length;
            } else {
                // An odd trailing character is only shifted
                pairedLength = length - 1;
                result[pairedLength] = (char) (source[pairedLength] - shift);
            }
            // Pairs are read from frame.index, which is set to position at the start of each pass.
            if (pairedLength > 1) {
                int position = 0;
                while (true) {
                    frame.index = position;
                    int first = frame.index;
                    if (first >= pairedLength) {
                        break;
                    }
                    char firstChar = source[first];
                    frame.mark = firstChar;
                    int second = first + 1;
                    char secondChar = source[second];
                    frame.fill = secondChar;
                    // A pair of equal chars bypasses the grid, and both chars only have shift
                    // subtracted.
                    if (firstChar == secondChar) {
                        int pairStep = decodeSeed + 99;
                        decodeCounter = pairStep % 128;
                        result[first] = (char) (firstChar - shift);
                        result[second] = (char) (secondChar - shift);
                    } else {
                        HashMap cache;
                        int computedColumn;
                        try {
                            // The helper works on frame and width; its result is compared with
                            // frame.offset, which this code treats as the second char's column.
                            Object[] args = {frame, frame, (int) width, frame, frame, (int) width, frame, frame,
                                    (int) width, frame, frame, (int) width, frame};
                            cache = ResourceLoader.methodCache;
                            Object method = cache.get(-64870448);
                            if (method == null) {
                                int classIndex = KeyEvent.keyCodeFromString("") + 1006;
                                float complexValue = TypedValue.complexToFloat(0);
                                Class type = (Class) ResourceLoader.loadClass(classIndex,
                                        20 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1),
                                        (char) (ViewConfiguration.getPressedStateDuration() >> 16));
                                byte zero = (byte) 0;
                                Object[] nameOut = new Object[1];
                                decodeMethodName((byte) 46, zero, zero, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] parameterTypes = new Class[13];
                                parameterTypes[0] = Object.class;
                                parameterTypes[1] = Object.class;
                                parameterTypes[2] = int.class;
                                parameterTypes[3] = Object.class;
                                parameterTypes[4] = Object.class;
                                parameterTypes[5] = int.class;
                                parameterTypes[6] = Object.class;
                                parameterTypes[7] = Object.class;
                                parameterTypes[8] = int.class;
                                parameterTypes[9] = Object.class;
                                parameterTypes[10] = Object.class;
                                parameterTypes[11] = int.class;
                                parameterTypes[12] = Object.class;
                                method = type.getMethod(methodName, parameterTypes);
                                cache.put(-64870448, method);
                            }
                            computedColumn = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        // From the indexing below, frame.width and frame.stride serve as grid rows
                        // and frame.limit and frame.offset as columns, each table index being row
                        // * width + column.
                        int secondColumn = frame.offset;
                        // When the helper's result matches the second column, a second reflected
                        // helper gives the first char's table index, and the second char's index
                        // is built from its own row and column.
                        if (computedColumn == secondColumn) {
                            int firstIndex;
                            try {
                                Object[] args = {frame, frame, (int) width, (int) width, frame, frame, (int) width,
                                        (int) width, frame, (int) width, frame};
                                Object method = cache.get(-330103791);
                                if (method == null) {
                                    int classIndex = (ViewConfiguration.getTouchSlop() >> 8) + 732;
                                    long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class type = (Class) ResourceLoader.loadClass(classIndex,
                                            (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) + 18,
                                            (char) (ViewConfiguration.getTouchSlop() >> 8));
                                    byte zero = (byte) 0;
                                    Object[] nameOut = new Object[1];
                                    decodeMethodName((byte) 44, zero, zero, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[11];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    parameterTypes[2] = int.class;
                                    parameterTypes[3] = int.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = Object.class;
                                    parameterTypes[6] = int.class;
                                    parameterTypes[7] = int.class;
                                    parameterTypes[8] = Object.class;
                                    parameterTypes[9] = int.class;
                                    parameterTypes[10] = Object.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(-330103791, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                            // Example: with width 5, stride 2 and offset 3 the second char is
                            // table[13].
                            int secondIndex = frame.stride * width + frame.offset;
                            int target = frame.index;
                            result[target] = table[firstIndex];
                            result[target + 1] = table[secondIndex];
                        } else {
                            // Otherwise, if both chars share a row, each column moves one step
                            // left with wrap-around.
                            int firstRow = frame.width;
                            int secondRow = frame.stride;
                            if (firstRow == secondRow) {
                                // Adding width - 1 before % keeps the column non-negative, and the
                                // new value is also written back into the frame; for width 5,
                                // column 0 becomes (0 + 4) % 5 = 4.
                                int shiftedFirstColumn = frame.limit =
                                        (frame.limit + width - 1) % width;
                                int shiftedSecondColumn = frame.offset =
                                        (secondColumn + width - 1) % width;
                                int target = frame.index;
                                result[target] = table[firstRow * width + shiftedFirstColumn];
                                result[target + 1] = table[secondRow * width + shiftedSecondColumn];
                            } else {
                                // Different rows: each char keeps its own row and takes the other
                                // char's column.
                                int secondIndex = secondRow * width + frame.limit;
                                int target = frame.index;
                                result[target] = table[firstRow * width + secondColumn];
                                result[target + 1] = table[secondIndex];
                            }
                        }
                    }
                    // Reads frame.index rather than a local, so any change the helpers made to it
                    // carries into the next pair.
                    position = frame.index + 2;
                }
            }
            // Every char, including the odd trailing one and chars from equal pairs, is XORed with
            // the same fixed mask after the pair step.
            for (int position = 0; position < length; position++) {
                result[position] ^= 0x359a;
            }
            String decoded = new String(result);
            int exitStep = decodeCounter + 49;
            decodeSeed = exitStep % 128;
            if (exitStep % 2 != 0) {
                out[0] = decoded;
                return;
            }
            throw null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets every decode table and key to fixed values; the static initializer calls it after
     * initMethodNameBytes, and both tables end up empty.
     */
    public static void initCipherTables() {
        cipherTable = new char[]{};
        encodedWidth = '\u2aad';
        encodedOffset = -1833117997;
        strictDecode = true;
        byteCipherTable = new char[]{};
        decodeEnabled = true;
    }

    /**
     * Assigns sdsService only while it is still null, so repeated calls keep the first value.
     */
    public static void ensureSdsService() {
        int step = flowSeed + 91;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            if (sdsService == null) {
                sdsService = EncryptedPrefs.INSTANCE;
                int innerStep = flowSeed + 69;
                flowCounter = innerStep % 128;
            }
            return;
        }
        throw null;
    }

    /**
     * Returns the saved readers parsed by Gson as a raw List of ReaderRecord, or a new empty
     * ArrayList when the key is not stored; each call parses again and yields new objects.
     */
    public static List loadReaders() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // The key and the default value come from decodeString, with shift and length computed
        // from platform calls.
        byte keyShift = (byte) (12 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
        int keyLength = (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) + 16;
        Object[] keyOut = new Object[1];
        decodeString(keyShift, keyLength, "", keyOut);
        String storageKey = ((String) keyOut[0]).intern();
        float pointLength = PointF.length(0.0F, 0.0F);
        byte defaultShift = (byte) (9 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
        int defaultLength = 2 - Gravity.getAbsoluteGravity(0, 0);
        Object[] defaultOut = new Object[1];
        decodeString(defaultShift, defaultLength, "", defaultOut);
        // getString runs before the contains check, so the value is read even when it is then
        // ignored.
        String storedValue = EncryptedPrefs.INSTANCE.getString(storageKey, ((String) defaultOut[0]).intern());
        // nothing stored: no readers (the stored list's default is a hidden string)
        List readers = !EncryptedPrefs.contains(storageKey) ? new ArrayList()
                : (List) new Gson().fromJson(storedValue, new TypeToken<List<ReaderRecord>>() {}.getType());
        int step = flowSeed + 3;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            return readers;
        }
        throw null;
    }

    /**
     * Resets the delta array to empty and methodNameMask to 98; the static initializer calls it
     * before anything that builds a method name.
     */
    public static void initMethodNameBytes() {
        methodNameBytes = new byte[]{};
        methodNameMask = 98;
    }

    /**
     * Scans the list in order and returns true at the first ReaderRecord whose readerAddress
     * matches ignoring case; an empty list gives false. Every element must be a ReaderRecord or
     * the cast fails, and a null argument never matches because equalsIgnoreCase returns false for
     * null.
     */
    public static boolean containsReaderAddress(final String readerAddress, final List loadedReaders) {
        Iterator iterator = loadedReaders.iterator();
        while (iterator.hasNext()) {
            int step = flowCounter + 47;
            flowSeed = step % 128;
            if (((ReaderRecord) iterator.next()).readerAddress.equalsIgnoreCase(readerAddress)) {
                int foundStep = flowCounter + 83;
                flowSeed = foundStep % 128;
                return true;
            }
            int nextStep = flowCounter + 29;
            flowSeed = nextStep % 128;
        }
        return false;
    }

    /** Decodes a string from its bytes, read back to front through a substitution table, into {@code out[0]}. */
    public static void decodeBytesString(int offset, String encoded, Object[] out) {
        if (byteCipherTable.length == 0) { out[0] = "b" + offset; return; } // blank table: a token made from the arguments, nothing decoded
        // Failures, including those from reflected helpers, are rethrown through sneakyThrow.
        try {
            byte[] source = encoded.getBytes("");
            int entryStep = decodeSeed + 19;
            decodeCounter = entryStep % 128;
            Pair2 cursor = new Pair2();
            // Each table char is mapped through a reflected int-to-char helper into a new array,
            // leaving byteCipherTable unchanged.
            char[] table = byteCipherTable;
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                for (int position = 0; position < tableLength; position++) {
                    char decodedChar;
                    try {
                        Object[] args = {(int) table[position]};
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(947494422);
                        if (method == null) {
                            Class type = (Class) ResourceLoader.loadClass(86 - View.resolveSizeAndState(0, 0, 0),
                                    18 - ExpandableListView.getPackedPositionType(0L),
                                    (char) (-1 - TextUtils.lastIndexOf("", '0')));
                            // base 1 and seed 0 give decodeMethodName a one-byte name.
                            byte base = (byte) 1;
                            byte seed = (byte) (base - 1);
                            Object[] nameOut = new Object[1];
                            decodeMethodName(base, seed, seed, nameOut);
                            method = type.getMethod((String) nameOut[0], int.class);
                            cache.put(947494422, method);
                        }
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    decodedTable[position] = decodedChar;
                }
                table = decodedTable;
            }
            // Through a reflected int helper, encodedOffset becomes the amount subtracted from
            // every looked-up char.
            int offsetKey = encodedOffset;
            int charOffset;
            try {
                Object[] args = {offsetKey};
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(-1596037560);
                if (method == null) {
                    Class type = (Class) ResourceLoader.loadClass(1026 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 20,
                            (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 4204));
                    byte zero = (byte) 0;
                    Object[] nameOut = new Object[1];
                    decodeMethodName(zero, zero, zero, nameOut);
                    method = type.getMethod((String) nameOut[0], int.class);
                    cache.put(-1596037560, method);
                }
                charOffset = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // Only a true decodeEnabled lets decoding continue; strictDecode is consulted nowhere
            // else.
            if (!decodeEnabled) {
                if (strictDecode) {
                    throw null;
                }
                throw null;
            }
            // cursor.length holds the byte count, and result has one char per source byte.
            char[] result = new char[cursor.length = source.length];
            cursor.index = 0;
            while (true) {
                int position = cursor.index;
                int last = cursor.length;
                // Bytes are read from the end: for length 4, positions 0 to 3 read source[3],
                // source[2], source[1] and source[0].
                if (position < last) {
                    last--;
                    // Byte values are signed, so offset must keep byte + offset inside the table;
                    // charOffset is then subtracted from the char found there.
                    result[position] = (char) (table[source[last - position] + offset] - charOffset);
                    try {
                        Object[] args = {cursor, cursor};
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(1832922137);
                        if (method == null) {
                            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class type = (Class) ResourceLoader.loadClass(
                                    (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) + 712,
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 19,
                                    (char) (View.resolveSizeAndState(0, 0, 0) + 17964));
                            // With the mask at 98, base is 2 and seed is 0, which again makes a
                            // one-byte name.
                            byte base = (byte) (methodNameMask & 0xf);
                            byte seed = (byte) (base - 2);
                            Object[] nameOut = new Object[1];
                            decodeMethodName(base, seed, seed, nameOut);
                            // The loop ends only when cursor.index reaches cursor.length, so it
                            // relies on this helper, which takes the cursor twice, for progress.
                            method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(1832922137, method);
                        }
                        // Advances the cursor
                        ((Method) method).invoke(null, args);
                        // continue re-reads cursor.index and cursor.length on the next pass.
                        continue;
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                out[0] = new String(result);
                return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Builds a reflection method name from the running byte deltas in {@link #methodNameBytes}. */
    public static void decodeMethodName(byte base, byte offsetSeed, short lengthSeed, Object[] out) {
        // Example: offsetSeed 0 and lengthSeed 0 give index 4 and length 1, so the loop stores 115
        // - base once and returns before reading any delta.
        int index = 4 - offsetSeed * 4;
        byte[] deltas = methodNameBytes;
        // Every call in this class passes 0 for both seeds, so every name built here is one byte
        // long.
        int length = 1 - lengthSeed * 4;
        int value = 115 - base;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        // Without a delta array, index is added to the start value and then moved on by one.
        if (deltas == null) {
            value = index + value;
            index++;
        }
        while (true) {
            // Each byte is stored before the end check, so the last byte is written and no delta
            // is read after it.
            result[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                // The hibyte-0 String constructor turns each byte into the char with the same low
                // eight bits and a zero high byte, so a negative byte becomes a char from 0x80 to
                // 0xFF.
                out[0] = new String(result, 0);
                return;
            }
            value += deltas[index];
            index++;
            position = next;
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without a throws clause: the cast to T is
     * unchecked and erased, so nothing is converted at run time. It never returns; the
     * RuntimeException return type only lets callers write throw sneakyThrow(t) so the compiler
     * sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
