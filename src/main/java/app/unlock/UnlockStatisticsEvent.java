/*
 * Assembles an unlock statistics event: the constructor collects thirteen key/value pairs about
 * one unlock and hands them to the superclass with the UNLOCK type. The values come from the
 * reader (RSSI, scan response data, a digest of its address, figures from ScanHistoryReader, its
 * name), from the endpoint id, from the last authenticated OID, and from the caller's list and
 * flag. Every key string comes from decodeKeyed or decodeIndexed. Every call here passes an empty
 * seed to the first, and the second's table is empty, so both return a token built from their
 * numeric arguments. With real data, both decoders transform each character through helper methods
 * found by reflection, named by decodeMethodName and cached in ResourceLoader.methodCache under
 * fixed integer ids. Exceptions from those helpers are unwrapped and rethrown unchecked through
 * sneakyThrow.
 */
package app.unlock;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.d.cipher.Counter;
import com.d.cipher.Token;
import com.selbevia.origo.api.KeyMetadataParser;
import com.selbevia.origo.api.OrigoEndpointInfo;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;

import app.foreground.DigestUtil;
import app.reflect.ResourceLoader;
import app.scan.ScanHistoryReader;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Final, so the entry layout built in buildEntries cannot be changed by a subclass. getProperties
 * is the only instance behaviour it adds.
 */
public final class UnlockStatisticsEvent extends AbstractStatisticsEvent {
    /**
     * Bytes that decodeMethodName adds to its running value when it builds a name longer than one
     * byte. The null here is replaced by the static block, because field initializers and static
     * blocks run in textual order.
     */
    public static byte[] methodNameTable = null;
    /**
     * Two counters that decodeKeyed and decodeIndexed advance modulo 128, each feeding the other.
     * Every call of either decoder in any thread shares them, so their values depend on how many
     * decodes have already run.
     */
    public static int branchState;
    public static int branchSeed;
    /**
     * A second counter pair, used only by getProperties. It is kept apart from the decoder
     * counters so that building properties does not shift the decoders' sequence.
     */
    public static int mapBranchState;
    public static int mapBranchSeed;
    /**
     * Masks that decodeKeyed XORs with a fixed long constant and folds into every output
     * character. All three terms are the same for every character and every call.
     */
    public static int keyMaskInt;
    public static char keyMaskChar;
    public static long keyMaskLong;
    /**
     * Source characters for decodeIndexed, read at offset plus index. While it is empty,
     * decodeIndexed returns at its first line and never reaches the table.
     */
    public static char[] encodedTable;
    /**
     * Passed unchanged as the third argument to the per-character combining helper in
     * decodeIndexed. Changing it changes every decoded value that depends on the table.
     */
    public static long tableKey;

    static {
        // Must run before any decoder call, because decodeMethodName reads the table whenever a
        // name is longer than one byte.
        initMethodNameTable();
        branchState = 0;
        branchSeed = 1;
        mapBranchState = 0;
        mapBranchSeed = 1;
        keyMaskInt = -405281843;
        keyMaskChar = '\ucaf0';
        keyMaskLong = -8456772567366638643L;
        encodedTable = new char[]{};
        tableKey = 6412752986091401436L;
    }

    /**
     * All thirteen values are gathered once, at construction. The reader and the authentication
     * info may be null, and each then gets a fallback value. The endpoint info has no fallback and
     * must be non-null.
     */
    public UnlockStatisticsEvent(UnlockEventType unlockEventType, Reader reader, ArrayList arrayList,
            OrigoEndpointInfo origoEndpointInfo, AuthenticationInfo authenticationInfo, boolean z) {
        // The entries are built in a static helper because no instance state exists before super
        // returns. The helper runs before the superclass constructor sees the array.
        super(StatisticsEvent.EventType.UNLOCK,
                buildEntries(unlockEventType, reader, arrayList, origoEndpointInfo, authenticationInfo, z));
    }

    // Builds the event entries before the super call; keys are decoded at runtime.
    private static Map.Entry[] buildEntries(UnlockEventType unlockEventType, Reader reader, ArrayList arrayList,
            OrigoEndpointInfo origoEndpointInfo, AuthenticationInfo authenticationInfo, boolean z) {
        // Fixed at thirteen slots, and each slot from 0 to 12 is filled exactly once below. Adding
        // a field means enlarging this array and giving the new entry the next index.
        Map.Entry[] entries = new Map.Entry[13];
        double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        char typeKeyChar = (char) (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1);
        int typeKeyShift = ViewConfiguration.getTapTimeout() >> 16;
        Object[] typeKeyOut = new Object[1];
        // The character and shift are computed from platform calls so that decodeKeyed receives
        // its arguments at runtime. The empty input and seed lead to its token path.
        decodeKeyed(typeKeyChar, "", "", typeKeyShift,
                typeKeyOut);
        // intern() returns one canonical instance for each distinct key. Building a fresh token on
        // every construction therefore does not keep duplicate key strings alive.
        String typeKey = ((String) typeKeyOut[0]).intern();
        String typeValue = unlockEventType.name();
        // The value is the enum constant's name(), so renaming a constant changes what is
        // recorded.
        entries[0] = new AbstractMap.SimpleEntry<>(typeKey, typeValue);
        int rssiKeyLength = 4 - View.MeasureSpec.getSize(0);
        String emptyValue = "";
        char rssiKeySalt = (char) (24837 - TextUtils.lastIndexOf("", '0'));
        int rssiKeyOffset = KeyEvent.getMaxKeyCode() >> 16;
        Object[] rssiKeyOut = new Object[1];
        decodeIndexed(rssiKeyLength, rssiKeySalt, rssiKeyOffset, rssiKeyOut);
        String rssiKey = ((String) rssiKeyOut[0]).intern();
        // Boxed so it can be stored as an Object in the entry. A null reader records 0 rather than
        // leaving the slot empty.
        Integer rssi = reader != null ? reader.rssi() : 0;
        entries[1] = new AbstractMap.SimpleEntry<>(rssiKey, rssi);
        int scanDataKeyLength = 10 - View.resolveSizeAndState(0, 0, 0);
        char scanDataKeySalt = (char) (Drawable.resolveOpacity(0, 0) + 48897);
        long threadTime = SystemClock.currentThreadTimeMillis();
        int scanDataKeyOffset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 3;
        Object[] scanDataKeyOut = new Object[1];
        decodeIndexed(scanDataKeyLength, scanDataKeySalt, scanDataKeyOffset, scanDataKeyOut);
        String scanDataKey = ((String) scanDataKeyOut[0]).intern();
        // When there is no reader this is the empty string, not null, so readers of this entry
        // always get a String.
        String scanData = reader != null ? KeyMetadataParser.toHexString(reader.getOptionalScanResponseData()) : "";
        entries[2] = new AbstractMap.SimpleEntry<>(scanDataKey, scanData);
        float minVolume = AudioTrack.getMinVolume();
        char addressKeyChar = (char) (32574 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
        int addressKeyShift = 147555537 - ExpandableListView.getPackedPositionGroup(0L);
        Object[] addressKeyOut = new Object[1];
        decodeKeyed(addressKeyChar, "", "", addressKeyShift, addressKeyOut);
        String addressKey = ((String) addressKeyOut[0]).intern();
        // The value type depends on the input: a String from DigestUtil.digestHex when the reader
        // and its address exist, otherwise Integer 0. Consumers must accept both types.
        Object address = reader != null && reader.address() != null ? DigestUtil.digestHex(reader.address())
                : Integer.valueOf(0);
        entries[3] = new AbstractMap.SimpleEntry<>(addressKey, address);
        char listKeyChar = (char) (6218 - Color.blue(0));
        int listKeyShift = KeyEvent.getMaxKeyCode() >> 16;
        Object[] listKeyOut = new Object[1];
        decodeKeyed(listKeyChar, "",
                "", listKeyShift, listKeyOut);
        String listKey = ((String) listKeyOut[0]).intern();
        // The list reference itself is stored, with no fallback. A null list is recorded as null,
        // and later changes to the list are visible through the entry.
        entries[4] = new AbstractMap.SimpleEntry<>(listKey, arrayList);
        int endpointKeyLength = 8 - ExpandableListView.getPackedPositionType(0L);
        char endpointKeySalt = (char) (37617 - (ViewConfiguration.getTouchSlop() >> 8));
        float pointLength = PointF.length(0.0F, 0.0F);
        int endpointKeyOffset = 14 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        Object[] endpointKeyOut = new Object[1];
        decodeIndexed(endpointKeyLength, endpointKeySalt, endpointKeyOffset, endpointKeyOut);
        String endpointKey = ((String) endpointKeyOut[0]).intern();
        // Called without a null check, unlike the reader-based values above. A null endpoint info
        // makes the constructor throw before super runs.
        String endpointValue = origoEndpointInfo.getEndpointId();
        entries[5] = new AbstractMap.SimpleEntry<>(endpointKey, endpointValue);
        char averageKeyChar = (char) (ExpandableListView.getPackedPositionGroup(0L) + 16000);
        int averageKeyShift = -1727130249 - TextUtils.lastIndexOf("", '0', 0);
        Object[] averageKeyOut = new Object[1];
        decodeKeyed(averageKeyChar, "",
                "", averageKeyShift, averageKeyOut);
        String averageKey = ((String) averageKeyOut[0]).intern();
        // The three ScanHistoryReader figures in slots 6, 7 and 8 each default to 0L for a null
        // reader. They are stored as boxed Longs.
        Long averageInterval = reader != null ? ScanHistoryReader.getAverageInterval(reader) : 0L;
        entries[6] = new AbstractMap.SimpleEntry<>(averageKey, averageInterval);
        char maxKeyChar = (char) ((android.os.Process.myPid() >> 22) + 9994);
        int maxKeyShift = 1482583050 - Color.blue(0);
        Object[] maxKeyOut = new Object[1];
        decodeKeyed(maxKeyChar, "",
                "", maxKeyShift, maxKeyOut);
        String maxKey = ((String) maxKeyOut[0]).intern();
        Long maxInterval = reader != null ? ScanHistoryReader.getMaxInterval(reader) : 0L;
        entries[7] = new AbstractMap.SimpleEntry<>(maxKey, maxInterval);
        int stdDevKeyLength = 28 - Color.argb(0, 0, 0, 0);
        char stdDevKeySalt = (char) Color.red(0);
        int stdDevKeyOffset = 22 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] stdDevKeyOut = new Object[1];
        decodeIndexed(stdDevKeyLength, stdDevKeySalt, stdDevKeyOffset, stdDevKeyOut);
        String stdDevKey = ((String) stdDevKeyOut[0]).intern();
        // Same fallback pattern as the two entries above. Only the ScanHistoryReader method
        // differs.
        Long stdDev = reader != null ? ScanHistoryReader.scanHistoryStdDev(reader) : 0L;
        entries[8] = new AbstractMap.SimpleEntry<>(stdDevKey, stdDev);
        char scanNameKeyChar = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
        int scanNameKeyShift = ViewConfiguration.getFadingEdgeLength() >> 16;
        Object[] scanNameKeyOut = new Object[1];
        decodeKeyed(scanNameKeyChar, "", "", scanNameKeyShift, scanNameKeyOut);
        String scanNameKey = ((String) scanNameKeyOut[0]).intern();
        // Falls back to the empty string, matching the other text-valued reader entries.
        String scanName = reader != null ? ScanHistoryReader.parseScanResponseName(reader) : "";
        entries[9] = new AbstractMap.SimpleEntry<>(scanNameKey, scanName);
        int nameKeyLength = 11 - ExpandableListView.getPackedPositionGroup(0L);
        char nameKeySalt = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 3698);
        int nameKeyOffset = 50 - TextUtils.getOffsetAfter("", 0);
        Object[] nameKeyOut = new Object[1];
        decodeIndexed(nameKeyLength, nameKeySalt, nameKeyOffset, nameKeyOut);
        String nameKey = ((String) nameKeyOut[0]).intern();
        // The reader's own name, as distinct from the name that ScanHistoryReader parses from the
        // scan response in slot 9.
        String readerName = reader != null ? reader.getName() : "";
        entries[10] = new AbstractMap.SimpleEntry<>(nameKey, readerName);
        int oidKeyLength = 29 - TextUtils.getOffsetAfter("", 0);
        char oidKeySalt = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int oidKeyOffset = 61 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] oidKeyOut = new Object[1];
        decodeIndexed(oidKeyLength, oidKeySalt, oidKeyOffset, oidKeyOut);
        String oidKey = ((String) oidKeyOut[0]).intern();
        // Uses the local empty string declared earlier as the fallback, so a null authentication
        // info records "" and not null.
        String oid = authenticationInfo != null ? ScanHistoryReader.lastAuthenticatedOidHex(authenticationInfo)
                : emptyValue;
        entries[11] = new AbstractMap.SimpleEntry<>(oidKey, oid);
        long uptimeMillis = SystemClock.uptimeMillis();
        int flagKeyLength = 16 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        char flagKeySalt = (char) View.MeasureSpec.getSize(0);
        int flagKeyOffset = Color.alpha(0) + 90;
        Object[] flagKeyOut = new Object[1];
        decodeIndexed(flagKeyLength, flagKeySalt, flagKeyOffset, flagKeyOut);
        String flagKey = ((String) flagKeyOut[0]).intern();
        // Autoboxed from the constructor's boolean, so this entry is never null.
        Boolean flag = z;
        entries[12] = new AbstractMap.SimpleEntry<>(flagKey, flag);
        // Entries follow slot order. Nothing here sorts them or removes duplicate keys.
        return entries;
    }

    // Decodes a string with a rolling key; helper methods are resolved by reflection and cached.
    public static void decodeKeyed(char key, String input, String seed, int shift, Object[] out) {
        // Every call in this class passes an empty seed, so this line decides the result. For
        // example, key 16000 with shift 5 returns "u16000.5", and the input string is ignored.
        if (seed.isEmpty()) { out[0] = "u" + (int) key + "." + shift; return; } // blank table: a token made from the arguments, nothing decoded
        try {
            // The counters advance before any decoding. A call that later throws has still moved
            // them.
            int step = branchSeed + 37;
            branchState = step % 128;
            int parity = step % 2;
            char[] seedArray = seed.toCharArray();
            int nextStep = branchState + 53;
            branchSeed = nextStep % 128;
            int nextParity = nextStep % 2;
            char[] seedChars = (char[]) seedArray;
            int thirdStep = branchSeed + 55;
            branchState = thirdStep % 128;
            // The character loop runs only on one parity of the third counter step. The two
            // counters' current values therefore decide the path a call takes.
            if ((thirdStep % 2 != 0 ? 15 : 28) != 15) {
                char[] inputChars = input.toCharArray();
                char[] extraChars = "".toCharArray();
                Token token = new Token();
                int keyLength = seedChars.length;
                char[] keyChars = new char[keyLength];
                int stateLength = extraChars.length;
                char[] stateChars = new char[stateLength];
                System.arraycopy(seedChars, 0, keyChars, 0, keyLength);
                System.arraycopy(extraChars, 0, stateChars, 0, stateLength);
                // Only the first key character is tied to the caller's key. The other seed
                // characters are used unchanged until the loop overwrites them.
                keyChars[0] ^= key;
                stateChars[2] += (char) shift;
                int inputLength = inputChars.length;
                // The output is exactly as long as the input. Each position is written once, in
                // increasing order, by the loop below.
                char[] result = new char[inputLength];
                token.index = 0;
                // token.index is the loop cursor. It is advanced only at the end of each pass,
                // after the output character has been written.
                while (token.index < inputLength) {
                    HashMap cache;
                    int stateIndex;
                    try {
                        Object[] args = {token};
                        cache = ResourceLoader.methodCache;
                        // The Method is cached under a fixed integer id. Only the first call pays
                        // for the class load and name lookup, and later passes reuse the stored
                        // Method.
                        Object method = cache.get(868111226);
                        if (method == null) {
                            Class owner = (Class) ResourceLoader.loadClass(AndroidCharacter.getMirror('0') + 665,
                                    TextUtils.getTrimmedLength("") + 19,
                                    (char) (17964 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed + 1), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], Object.class);
                            cache.put(868111226, method);
                        }
                        // The helper receives the token and returns an index into stateChars, so
                        // its result must stay within that array's bounds.
                        stateIndex = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause lets callers see the helper's own exception, and
                        // exceptions without a cause are rethrown as they are.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int keyIndex;
                    try {
                        Object[] args = {token};
                        Object method = cache.get(-1543929734);
                        if (method == null) {
                            Class owner = (Class) ResourceLoader.loadClass(
                                    1106 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 20,
                                    (char) (ViewConfiguration.getScrollDefaultDelay() >> 16));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed + 3), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], Object.class);
                            cache.put(-1543929734, method);
                        }
                        // The second index selects the key slot that this pass overwrites, at the
                        // end of the pass.
                        keyIndex = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // index % 4 cycles through key slots 0 to 3, so the seed must have at least
                    // four characters.
                    int keyProduct = keyChars[token.index % 4] * 32718;
                    char stateChar = stateChars[stateIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) stateChar;
                        args[1] = keyProduct;
                        args[0] = token;
                        Object method = cache.get(-706639657);
                        if (method == null) {
                            int classSeed = 1165 - TextUtils.indexOf("", '0', 0);
                            int classSize = 17 - TextUtils.indexOf("", '0');
                            double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class owner = (Class) ResourceLoader.loadClass(classSeed, classSize,
                                    (char) (quartSec > 0.0 ? 1
                                    : quartSec == 0.0 ? 0 : -1));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) nameSeed, zero, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] paramTypes = new Class[3];
                            paramTypes[0] = Object.class;
                            paramTypes[2] = paramTypes[1] = int.class;
                            method = owner.getMethod(methodName, paramTypes);
                            cache.put(-706639657, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int swapProduct = keyChars[keyIndex] * 32718;
                    char swapChar = stateChars[stateIndex];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) swapChar;
                        args[0] = swapProduct;
                        Object method = cache.get(882554922);
                        if (method == null) {
                            Class owner = (Class) ResourceLoader.loadClass(TextUtils.indexOf("", '0') + 288,
                                    26 - Color.alpha(0),
                                    (char) (TextUtils.getOffsetBefore("", 0) + 37479));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed | 7), zero, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] paramTypes = new Class[2];
                            paramTypes[1] = paramTypes[0] = int.class;
                            method = owner.getMethod(methodName, paramTypes);
                            cache.put(882554922, method);
                        }
                        // The fourth helper returns a boxed Character, which is unboxed here. A
                        // helper returning another type would fail at this cast.
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The pass updates its state in this order: first stateChars at keyIndex, then
                    // keyChars at keyIndex. Later passes read both arrays, so reordering these
                    // writes changes every character that follows.
                    stateChars[keyIndex] = mixed;
                    char tokenValue = keyChars[keyIndex] = token.value;
                    int position = token.index;
                    // Each output character is the token value XOR the input character XOR the
                    // three mask terms. The masks are the same for every position, so only the
                    // token value varies per character.
                    result[position] = (char) (int) (tokenValue ^ inputChars[position]
                            ^ (keyMaskLong ^ 0x8aa38227e7d7e3cdL)
                            ^ (int) (keyMaskInt ^ 0x8aa38227e7d7e3cdL)
                            ^ (char) (int) (keyMaskChar ^ 0x8aa38227e7d7e3cdL));
                    // Advancing the cursor after the write keeps position and token.index in step,
                    // and the while test ends the loop once every input character has been
                    // produced.
                    token.index = position + 1;
                    int loopStep = branchSeed + 37;
                    branchState = loopStep % 128;
                    int loopParity = loopStep % 2;
                }
                // The String is built from the finished array, so an empty input gives an empty
                // string.
                out[0] = new String(result);
                return;
            }
            input.toCharArray();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions from the reflective helpers leave this method
            // without a throws clause. The throw keyword here only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes a string from the encoded table; each character is transformed through reflective helpers.
    public static void decodeIndexed(int length, char salt, int offset, Object[] out) {
        // The table is always empty as initialized, so this line decides the result. For example,
        // length 4, salt 'A' and offset 3 give "u4.65.3", because the salt is printed as its int
        // value.
        if (encodedTable.length == 0) { out[0] = "u" + length + "." + (int) salt + "." + offset; return; } // blank table: a token made from the arguments, nothing decoded
        try {
            // A Counter is the shared cursor for both passes, and it is reset to 0 before the
            // second.
            Counter counter = new Counter();
            long[] values = new long[length];
            counter.index = 0;
            int step = branchSeed + 55;
            branchState = step % 128;
            int parity = step % 2;
            // The first pass fills values with one long per output position. It ends only when
            // counter.index reaches length, and the final helper call is the only step in each
            // iteration that receives the counter.
            while (true) {
                int index = counter.index;
                if (index < length) {
                    int nextStep = branchState + 15;
                    branchSeed = nextStep % 128;
                    if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
                        // Reads the table at offset plus index, so offset plus length must not
                        // exceed the table's size.
                        char encoded = encodedTable[offset + index];
                        HashMap cache;
                        long transformed;
                        try {
                            Object[] args = {(int) encoded};
                            cache = ResourceLoader.methodCache;
                            Object method = cache.get(-1596305679);
                            if (method == null) {
                                Class owner = (Class) ResourceLoader.loadClass(
                                        1026 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                        20 - (KeyEvent.getMaxKeyCode() >> 16),
                                        (char) (4204 - ExpandableListView.getPackedPositionGroup(0L)));
                                byte zero = (byte) 0;
                                byte nameSeed = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeMethodName(nameSeed, (byte) (nameSeed | 0x29), zero, nameOut);
                                method = owner.getMethod((String) nameOut[0], int.class);
                                cache.put(-1596305679, method);
                            }
                            // The first helper maps the raw table character to a long, which
                            // becomes the first argument of the combining helper.
                            transformed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        long position = counter.index;
                        long key = tableKey;
                        long decoded;
                        try {
                            // Arguments are filled from last to first but follow the declared
                            // parameter order: transformed value, position, tableKey, then salt as
                            // an int. This must match the long, long, long, int signature looked
                            // up below.
                            Object[] args = new Object[4];
                            args[3] = (int) salt;
                            args[2] = key;
                            args[1] = position;
                            args[0] = transformed;
                            Object method = cache.get(-748119529);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class owner = (Class) ResourceLoader.loadClass(
                                        (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)
                                        + 712, 19 - ExpandableListView.getPackedPositionGroup(0L),
                                        (char) (Color.green(0) + 17964));
                                byte zero = (byte) 0;
                                byte nameSeed = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeMethodName(nameSeed, (byte) (nameSeed | 0x2d), zero, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[4];
                                Class<Long> longType = long.class;
                                paramTypes[0] = longType;
                                paramTypes[1] = longType;
                                paramTypes[2] = longType;
                                paramTypes[3] = int.class;
                                method = owner.getMethod(methodName, paramTypes);
                                cache.put(-748119529, method);
                            }
                            decoded = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Stored as a long. The second pass narrows it to a char.
                        values[index] = decoded;
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Object method = cache.get(-651387255);
                            if (method == null) {
                                int classSeed = 86 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class owner = (Class) ResourceLoader.loadClass(classSeed,
                                        19 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                        (char) ExpandableListView.getPackedPositionType(0L));
                                byte zero = (byte) 0;
                                byte nameSeed = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeMethodName(nameSeed, (byte) (nameSeed | 0x2b), zero, nameOut);
                                method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                                cache.put(-651387255, method);
                            }
                            ((Method) method).invoke(null, args);
                            // continue skips the rest of the loop body and returns to the length
                            // test at the top, which is where the first pass ends.
                            continue;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    char encoded = encodedTable[offset >>> index];
                    HashMap cache;
                    long transformed;
                    try {
                        Object[] args = {(int) encoded};
                        cache = ResourceLoader.methodCache;
                        Object method = cache.get(-1596305679);
                        if (method == null) {
                            Class owner = (Class) ResourceLoader.loadClass(Drawable.resolveOpacity(0, 0) + 1026,
                                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 20,
                                    (char) (4204 - (android.os.Process.myPid() >> 22)));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed | 0x29), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], int.class);
                            cache.put(-1596305679, method);
                        }
                        transformed = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    long position = counter.index;
                    long key = tableKey;
                    long decoded;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) salt;
                        args[2] = key;
                        args[1] = position;
                        args[0] = transformed;
                        Object method = cache.get(-748119529);
                        if (method == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class owner = (Class) ResourceLoader.loadClass(
                                    714 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    19 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                    (char) (TextUtils.getOffsetAfter("", 0) + 17964));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed | 0x2d), zero, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] paramTypes = new Class[4];
                            Class<Long> longType = long.class;
                            paramTypes[0] = longType;
                            paramTypes[1] = longType;
                            paramTypes[2] = longType;
                            paramTypes[3] = int.class;
                            method = owner.getMethod(methodName, paramTypes);
                            cache.put(-748119529, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    values[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        Object method = cache.get(-651387255);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class owner = (Class) ResourceLoader.loadClass(85
                                    - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    (ViewConfiguration.getEdgeSlop() >> 16) + 18, (char) View.MeasureSpec.getSize(0));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed | 0x2b), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-651387255, method);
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
                // A length of 0 makes both passes return at once, giving an empty string.
                char[] chars = new char[length];
                counter.index = 0;
                while (true) {
                    int current = counter.index;
                    // Exits when current is no longer below length. Output is produced only here,
                    // after every slot has been filled.
                    if ((current < length ? 83 : 69) != 83) {
                        out[0] = new String(chars);
                        return;
                    }
                    // The cast keeps only the low 16 bits. For example, a value of 0x10041 becomes
                    // the char 0x0041.
                    chars[current] = (char) (int) values[current];
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(-651387255);
                        if (method == null) {
                            Class owner = (Class) ResourceLoader.loadClass(
                                    86 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    18 - Color.green(0), (char) (-1 - android.os.Process.getGidForName("")));
                            byte zero = (byte) 0;
                            byte nameSeed = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName(nameSeed, (byte) (nameSeed | 0x2b), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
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
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a reflective method name from the method name table.
    public static void decodeMethodName(byte lengthSeed, byte valueSeed, int indexSeed, Object[] out) {
        // Holds the first byte written. Every call in this class passes valueSeed as a small
        // constant plus 0, so the name's first byte is 65 plus that constant; valueSeed 1, for
        // example, gives 66.
        int value = valueSeed + 65;
        byte[] table = methodNameTable;
        // Table reads start at indexSeed * 4 + 4. Every call here passes 0, so reads would begin
        // at index 4.
        int index = indexSeed * 4 + 4;
        // lengthSeed must be 0 or negative, since a positive value makes the array size negative.
        // Each call here passes 0, which gives a single-byte name.
        int length = 1 - lengthSeed * 2;
        byte[] bytes = new byte[length];
        int position;
        // With no table, the start value is shifted by the index and the index moves one step on.
        // With a table, reading simply begins at the computed index.
        if (table == null) {
            value += index;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            // With length 1 this returns after writing the first byte, before the table is read.
            // That is why single-byte names work even with an empty table.
            if (next == length) {
                // The String(byte[], int hibyte) constructor forms each char as hibyte << 8 plus
                // the unsigned byte. With hibyte 0, byte 66 becomes the char with code 66.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each byte after the first is the previous byte plus the next table entry, so the
            // table holds differences between bytes rather than the bytes themselves.
            value += table[index];
            index++;
            position = next;
        }
    }

    /**
     * Public and static, so calling it again replaces the table for every later decodeMethodName
     * call.
     */
    public static void initMethodNameTable() {
        methodNameTable = new byte[]{};
    }

    @Override
    public final Map<String, Number> getProperties() {
        int step = mapBranchSeed + 57;
        mapBranchState = step % 128;
        int parity = step % 2;
        char key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
        int shift = ExpandableListView.getPackedPositionType(0L) + 194357224;
        Object[] out = new Object[1];
        decodeKeyed(key, "",
                "", shift, out);
        // The key is interned like the entry keys, so repeated calls return maps with the same key
        // instance.
        Map map = Collections.singletonMap(((String) out[0]).intern(), 1);
        int nextStep = mapBranchState + 53;
        mapBranchSeed = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
            return map;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so any exception, checked or not, passes through
        // unchanged. The return type exists only so that callers can write throw at the call site.
        throw (T) thrown;
    }
}
