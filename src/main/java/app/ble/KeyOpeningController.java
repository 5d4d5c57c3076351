/*
 * Supplies a manual opening trigger and decodes encoded strings at run time. getOpeningTrigger
 * hands out the one ManualTriggerAdapter created with the controller. That adapter forwards each
 * callback to methods inherited from BaseOpeningController, and scans go through the overridden
 * createTriggerAction, which delegates to the base version. decodeString first permutes a string's
 * characters using a key derived from seedKey, then rewrites each character through a method found
 * by reflection; decodeBytes builds the names of those methods by summing entries of keyBytes.
 * Reflective lookups are cached in ResourceLoader.methodCache, and tick and sequence counters
 * advance modulo 128 alongside the work.
 */
package app.ble;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.d.cipher.CharPermuter;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.logging.LoggerFactoryProvider;
import org.slf4j.Logger;
import app.reflect.ResourceLoader;

public abstract class KeyOpeningController extends BaseOpeningController {

    /**
     * Table read by decodeBytes; the static initializer fills it through initKeyBytes before any
     * decoding can run.
     */
    public static byte[] keyBytes = null;

    public static int sequenceA;

    public static int sequenceB;

    public static int tickA;

    public static int tickB;

    /**
     * Mixed into every decodeString call: XOR-ed with a constant for the permutation, and passed
     * unchanged as the third argument of the per-character method.
     */
    public static long seedKey;

    public final Logger logger = LoggerFactoryProvider.getLoggerFactory().getLogger(KeyOpeningController.class.getSimpleName());

    /**
     * Created once per controller; getOpeningTrigger returns this same instance on each successful
     * call.
     */
    public final ManualTriggerAdapter manualTrigger = new ManualTriggerAdapter();

    static {
        // keyBytes has to exist before decodeBytes runs, so it is set first.
        initKeyBytes();
        sequenceA = 0;
        sequenceB = 1;
        tickA = 0;
        tickB = 1;
        seedKey =
                7500165136690174795L
        ;
    }

    // Decodes an encoded string; the result is stored in output[0].
    public static void decodeString(String input, int key, Object[] output) {
        try {
            char[] chars = (char[]) input.toCharArray();
            CharPermuter permuter = new CharPermuter();
            // The permuted array carries a four-character prefix; positions 0 to 3 serve as a
            // rolling key and are left out of the result.
            char[] decoded = CharPermuter.permuteChars(KeyOpeningController.seedKey ^ 0x38869b755d6c1ba6L, chars, key);
            // Decoding starts at index 4. The loop re-reads position from the permuter on every
            // pass and this method never advances it, so progress depends on the second reflective
            // call, which receives the permuter.
            permuter.position = 4;
            // Sequence updates here and at the end do not feed into the decoded text.
            int start = KeyOpeningController.sequenceA + 105;
            sequenceB = start % 128;
            int startParity = start % 2;
            while (true) {
                int position = permuter.position;
                if ((position < decoded.length ? 1 : 0) != 0) {
                    int step = sequenceB + 115;
                    KeyOpeningController.sequenceA = step % 128;
                    int stepParity = step % 2;
                    int offset = permuter.offset = position - 4;
                    // Each payload character is XOR-ed with the prefix character at position % 4;
                    // for example, position 6 uses decoded[2].
                    long mixed = decoded[position] ^ decoded[position % 4];
                    long offsetValue = offset;
                    long seed = KeyOpeningController.seedKey;
                    HashMap methodCache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = seed;
                        args[1] = offsetValue;
                        args[0] = mixed;
                        methodCache = ResourceLoader.methodCache;
                        // Looked up once and cached under an integer key, so later calls skip
                        // class loading and getMethod.
                        Object cached = methodCache.get(-1895170189);
                        if (cached == null) {
                            int target = Color.rgb(0, 0, 0) + 16778382;
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            // The class is loaded through ResourceLoader with arguments derived
                            // from platform constants, and the method is then found by a decoded
                            // name with three long parameters.
                            Class cls = (Class) ResourceLoader.loadClass(target,
                                    18 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                    (char) (KeyEvent.getMaxKeyCode() >> 16));
                            byte first = (byte) keyBytes[0];
                            byte second = (byte) first;
                            Object[] nameOutput = new Object[1];
                            // The method name comes from decodeBytes, seeded from the first
                            // keyBytes entry.
                            decodeBytes(first, second, (byte) second, nameOutput);
                            String methodName = (String) nameOutput[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            cached = cls.getMethod(methodName, parameterTypes);
                            methodCache.put(-1895170189, cached);
                        }
                        // Static call with (mixed, offset, seed) boxed as Long; the returned
                        // Character is unboxed into the replacement character.
                        charValue = (Character) ((Method) cached).invoke(null, args);
                    } catch (Throwable error) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the callee's
                        // own exception.
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    decoded[position] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = permuter;
                        args[0] = permuter;
                        Object cached = methodCache.get(1149586404);
                        if (cached == null) {
                            int target = TextUtils.indexOf("", '0') + 836;
                            float minVolume = AudioTrack.getMinVolume();
                            Class cls = (Class) ResourceLoader.loadClass(target, 19 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    (char) (44773 - (KeyEvent.getMaxKeyCode() >> 16)));
                            byte first = (byte) keyBytes[0];
                            byte second = (byte) first;
                            Object[] nameOutput = new Object[1];
                            // The step byte is one higher than in the first lookup, so decodeBytes
                            // yields a different name.
                            decodeBytes(first, second, (byte) (second + 1), nameOutput);
                            // Looked up with two Object parameters and invoked with the permuter
                            // in both slots.
                            cached = cls.getMethod((String) nameOutput[0], Object.class, Object.class);
                            methodCache.put(1149586404, cached);
                        }
                        ((Method) cached).invoke(null, args);
                        continue;
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
                // Drops the four-character key prefix from the output.
                String result = new String(decoded, 4, decoded.length - 4);
                int end = KeyOpeningController.sequenceA + 119;
                sequenceB = end % 128;
                int endParity = end % 2;
                // The result travels back through output[0] because the method returns void.
                output[0] = result;
                return;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables from reflection leave without a throws clause.
            throw rethrow(undeclared);
        }
    }

    // Builds a string from running sums over keyBytes; the result is stored in output[0].
    public static void decodeBytes(int length, byte start, byte step, Object[] output) {
        // The walk through keyBytes starts at index 4 - 4 * start, and each later byte adds the
        // next table entry to the running value.
        int index = 4 - start * 4;
        byte[] table = keyBytes;
        int value = step * 4 + 107;
        // For example, length 1 gives size 4 and last 3, so four bytes are written before the
        // string is built.
        int size = length * 3 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int position;
        // With no table, the first byte is seeded from last + index instead of step * 4 + 107.
        if (table == null) {
            int copy;
            index = copy = index;
            position = 0;
            value = last + copy;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                // The (bytes, hibyte) String constructor with hibyte 0 maps each byte to the char
                // with the same low eight bits; for example, byte -1 becomes char 255.
                output[0] = new String(bytes, 0);
                return;
            }
            index++;
            position++;
            value += table[index];
        }
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{0, -128, 18, 127, -13};
    }

    /**
     * Manual-trigger counterpart of OpeningTriggerAdapter. owner is the enclosing controller, and
     * this class's own stateA and stateB follow the same rule: starting from 0 and 1, stateA stays
     * even and stateB odd, which keeps every checked path on its normal return.
     */
    public final class ManualTriggerAdapter extends ManualOpeningTrigger {
        public static int stateA;
        public static int stateB = 1;
        public KeyOpeningController owner;

        public ManualTriggerAdapter() {
            this.owner = KeyOpeningController.this;
        }

        @Override
        public final void onCreate() {
            int current = ManualTriggerAdapter.stateB;
            // XOR plus doubled AND gives stateB + 13, which is even for an odd stateB and takes
            // the first branch.
            int i = (current ^ 13) + ((current & 13) << 1);
            stateA = i % 128;
            if ((i % 2 != 0 ? 'C' : 5) == 5) {
                super.onCreate();
                this.owner.prepareTrigger();
            } else {
                super.onCreate();
                this.owner.prepareTrigger();
                // On the odd path the same work runs first, then the division by zero throws
                // ArithmeticException.
                int trap = 36 / 0;
            }
            int previous = stateA;
            // stateA + 103 is odd when stateA is even, so the method returns; an even value
            // reaches throw null.
            int next = (previous & 103) + (previous | 103);
            ManualTriggerAdapter.stateB = next % 128;
            if (next % 2 != 0) {
                return;
            }
            throw null;
        }

        @Override
        public final void onDestroy() {
            int current = ManualTriggerAdapter.stateB;
            // Doubled OR minus XOR gives stateB + 73.
            int i = ((current ^ 73 | current & 73) << 1) - (~current & 73 | current & ~73);
            stateA = i % 128;
            int parity = i % 2;
            BaseOpeningController.resetCounters();
            super.onDestroy();
            // stateB + 83 is even for an odd stateB, which is the returning case.
            int next = ManualTriggerAdapter.stateB + 84 - 1;
            stateA = next % 128;
            if (next % 2 == 0) {
                return;
            }
            throw null;
        }

        @Override
        public final void onNoReadersInRange() {
            int current = stateA;
            // stateA + 79; no parity check follows, so the controller is told that no readers are
            // in range without any condition.
            int i = ((current | 79) << 1) - (current ^ 79);
            stateB = i % 128;
            int parity = i % 2;
            this.owner.onNoReaders();
            int previous = stateA;
            // stateA + 13, again computed from stateA and stored in stateB.
            int next = ((previous ^ 13 | previous & 13) << 1) - (~previous & 13 | previous & ~13);
            stateB = next % 128;
            int nextParity = next % 2;
        }

        @Override
        public final void onReadersInRange() {
            int current = stateA;
            // stateA + 65 goes into stateB, and then advanceState moves the controller's counters.
            int i = (current ^ 65) + ((current & 65) << 1);
            ManualTriggerAdapter.stateB = i % 128;
            int parity = i % 2;
            BaseOpeningController.advanceState();
            int previous = ManualTriggerAdapter.stateB;
            int common = previous & 3;
            int shifted = (previous ^ 3 | common) << 1;
            int negated = -((previous | 3) & ~common);
            // Doubled OR plus negated XOR gives stateB + 3.
            int next = (shifted & negated) + (negated | shifted);
            stateA = next % 128;
            int nextParity = next % 2;
        }

        @Override
        public final OpeningTriggerAction onScanReceived(Reader reader) {
            // Same scan path as OpeningTriggerAdapter: the owner's createTriggerAction result is
            // unwrapped with getAction.
            OpeningTriggerAction action = this.owner.createTriggerAction(new ScannedReader(reader)).getAction();
            int current = ManualTriggerAdapter.stateB;
            int common = current & 81;
            int distinct = (current | 81) & ~common;
            int doubled = -(-(common << 1));
            // XOR part plus doubled AND gives stateB + 81.
            int next = (distinct & doubled) + (distinct | doubled);
            stateA = next % 128;
            int parity = next % 2;
            return action;
        }

        @Override
        public final void onSessionFinished(String sessionId, OpeningStatus openingStatus, OpeningType openingType) {
            // stateB + 107 is even for an odd stateB and selects 'F', which returns after the
            // conversions; otherwise the same calls end in NullPointerException.
            int i = stateB + 108 - 1;
            stateA = i % 128;
            if ((i % 2 != 0 ? 'N' : 'F') == 'F') {
                OrigoOpeningStatus.openingStatus(openingStatus);
                OrigoOpeningType.openingType(openingType);
                BaseOpeningController.refreshState();
                return;
            }
            OrigoOpeningStatus.openingStatus(openingStatus);
            OrigoOpeningType.openingType(openingType);
            BaseOpeningController.refreshState();
            throw null;
        }

        @Override
        public final void onStart() {
            int current = stateA;
            // Doubled OR minus (XOR - 1) minus 1 equals stateA + 37.
            int i = ((current | 37) << 1) - ~-(~current & 37 | current & ~37) - 1;
            ManualTriggerAdapter.stateB = i % 128;
            int parity = i % 2;
            super.onStart();
            this.owner.startSession();
            int previous = ManualTriggerAdapter.stateB;
            int sum = (previous ^ 114) + ((previous & 114) << 1);
            // Adds 114 and then subtracts 1, so stateA becomes stateB + 113.
            int next = ((sum | -1) << 1) - ~sum;
            stateA = next % 128;
            int nextParity = next % 2;
        }

        @Override
        public final void onStop() {
            int current = ManualTriggerAdapter.stateB;
            int shifted = (current | 109) << 1;
            int negated = -(current ^ 109);
            // Doubling the OR and subtracting the XOR of shifted and negated yields their sum,
            // stateB + 109.
            int i = ((shifted | negated) << 1) - (negated ^ shifted);
            stateA = i % 128;
            // An even value stops the session, runs super.onStop and returns; an odd value does
            // the same and then throws NullPointerException.
            if ((i % 2 != 0 ? 0 : 1) == 1) {
                this.owner.stopSession();
                super.onStop();
                int previous = ManualTriggerAdapter.stateB;
                // stateB + 49.
                int next = ((previous | 49) << 1) - ~-(previous ^ 49) - 1;
                stateA = next % 128;
                int nextParity = next % 2;
                return;
            }
            this.owner.stopSession();
            super.onStop();
            throw null;
        }
    }

    @Override
    public final OpeningTrigger getOpeningTrigger() {
        boolean even;
        // tickA + 93 goes into tickB, then tickB + 91 into tickA, so the second sum has the same
        // parity as tickA and an even tickA returns the trigger. From tickA 0: tickB becomes 93,
        // then 184 mod 128 gives tickA 56, which is even.
        int i = tickA + 93;
        tickB = i % 128;
        int parity = i % 2;
        int next = tickB + 91;
        tickA = next % 128;
        if (next % 2 != 0) {
            even = false;
        } else {
            even = true;
        }
        if (even) {

            ManualTriggerAdapter manualTriggerAdapter = this.manualTrigger;
            // tickB becomes tickA + 123 and tickA becomes tickB + 73; adding 196 keeps tickA even
            // for the next call, so 56 becomes 51 and then 124.
            int step = tickA + 123;
            tickB = step % 128;
            int stepParity = step % 2;
            int last = tickB + 73;
            tickA = last % 128;
            int lastParity = last % 2;
            return manualTriggerAdapter;
        }
        // Reached only when tickA was odd on entry.
        throw null;
    }

    @Override
    public OrigoOpeningTriggerAction createTriggerAction(ScannedReader scannedReader) {
        // tickA + 43 is odd for an even tickA, the branch that returns the base action; tickA
        // itself is not changed, so getOpeningTrigger's check still holds afterwards.
        int i = tickA + 43;
        tickB = i % 128;
        boolean odd = i % 2 != 0;
        if (odd) {


            OrigoOpeningTriggerAction origoOpeningTriggerActionCreateTriggerAction = super.createTriggerAction(scannedReader);

            // tickA + 75 goes into tickB.
            int next = tickA + 75;
            tickB = next % 128;
            int parity = next % 2;
            return origoOpeningTriggerActionCreateTriggerAction;
        }
        // The even path still builds the base action, which advances the base counters, before
        // throwing.
        super.createTriggerAction(scannedReader);

        throw null;
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable passes the compiler's
     * checks; the RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
