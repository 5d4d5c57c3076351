/*
 * Bridges BLE opening-trigger callbacks to a controller. An inner OpeningTrigger subclass forwards
 * each lifecycle callback (create, start, stop, destroy, readers in or out of range, scan, session
 * finished) either to the controller's instance methods or to its static helpers. Scans are
 * answered with the action built by createTriggerAction. Every method also advances a pair of
 * static counters kept modulo 128, and several return normally only when a counter has the
 * expected parity. Starting from 0 and 1 and changed only by these methods, the controller's
 * stateA stays even and stateB stays odd, and the adapter follows the same rule for its own pair.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

public abstract class BaseOpeningController {
    /**
     * Each update to stateA adds an odd constant to stateB, and each update to stateB adds an odd
     * constant to stateA, which keeps the parity rule described above.
     */
    public static int stateA;
    public static int stateB = 1;

    public BaseOpeningController() {
        new OpeningTriggerAdapter();
    }

    public static void resetCounters() {
        int current = stateA;
        // Together with the next line this adds 50 and then subtracts 1 (~sum + 2*sum is sum - 1),
        // so stateB becomes stateA + 49 mod 128; from stateA 0 that gives 49.
        int sum = (current ^ 50) + ((current & 50) << 1);
        int next = ~sum + ((sum & ~0) << 1);
        stateB = next % 128;
        int parity = next % 2;
    }

    public static void advanceState() {
        int current = stateB;
        int common = current & 91;
        // Doubling the OR and subtracting the XOR yields the plain sum, so this is current + 91;
        // from stateB 1 it sets stateA to 92.
        int next = ((current ^ 91 | common) << 1) - ~-((current | 91) & ~common) - 1;
        stateA = next % 128;
        int parity = next % 2;
    }

    public static void refreshState() {
        int current = stateA;
        // Same doubled-OR-minus-XOR identity, so stateB becomes stateA + 11; from stateA 0 that is
        // 11.
        int next = ((current | 11) << 1) - (current ^ 11);
        stateB = next % 128;
        int parity = next % 2;
    }

    public abstract OpeningTrigger getOpeningTrigger();

    public void prepareTrigger() {
        int i = stateA;
        int distinct = i & ~33 | ~i & 33;
        int carry = (i & 33) << 1;
        // distinct plus carry equals stateA + 33, which is odd for an even stateA, so the check
        // below returns.
        int next = ((distinct | carry) << 1) - (carry ^ distinct);
        stateB = next % 128;
        if ((next % 2 == 0 ? 4 : 91) != 4) {
            return;
        }
        // Reached only when stateA + 33 is even, that is when stateA is odd; the integer division
        // by zero then throws ArithmeticException.
        int trap = 52 / 0;
    }

    public void onNoReaders() {
        int i = stateB;
        int common = i & 19;
        int distinct = (i | 19) & ~common;
        int doubled = common << 1;
        // XOR part plus doubled AND part gives stateB + 19, so stateB 1 sets stateA to 20.
        int next = (distinct & doubled) + (distinct | doubled);
        stateA = next % 128;
        int parity = next % 2;
    }

    public OrigoOpeningTriggerAction createTriggerAction(ScannedReader scannedReader) {
        // Both exits return this wrapper of noOpening; the scanned reader is not consulted here.
        OrigoOpeningTriggerAction origoOpeningTriggerAction = new OrigoOpeningTriggerAction(OpeningTriggerAction.noOpening());
        int current = stateA;
        int next = ((current | 61) << 1) - (current ^ 61);
        stateB = next % 128;
        // stateA + 61 is odd for an even stateA, which skips the block and returns; an even sum
        // ends in ArithmeticException instead.
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            int trap = 70 / 0;
            return origoOpeningTriggerAction;
        }
        return origoOpeningTriggerAction;
    }

    public void startSession() {
        int i = stateB;
        // (i & 105) + (i | 105) equals i + 105, so an odd stateB gives an even stateA and the
        // method returns without throwing.
        int next = (i & 105) + (i | 105);
        stateA = next % 128;
        boolean odd = next % 2 != 0;
        if (odd) {
            int trap = 81 / 0;
        }
    }

    public void stopSession() {
        int i = stateB;
        int sum = (i ^ 14) + ((i & 14) << 1);
        // The previous line adds 14 and this one subtracts 1, so stateA becomes stateB + 13; an
        // odd stateB makes it even and takes the return, while an even one reaches throw null,
        // which raises NullPointerException.
        int next = ((sum | -1) << 1) - ~sum;
        stateA = next % 128;
        if ((next % 2 != 0 ? 42 : 80) == 80) {
            return;
        }
        throw null;
    }

    /**
     * owner is the enclosing controller, captured in the constructor. The static stateA and stateB
     * declared here hide the controller's fields of the same names, so unqualified uses in this
     * class touch the adapter's own pair, while calls such as resetCounters update the
     * controller's.
     */
    public final class OpeningTriggerAdapter extends OpeningTrigger {
        public static int stateA;
        public static int stateB = 1;
        public BaseOpeningController owner;

        public OpeningTriggerAdapter() {

            owner = BaseOpeningController.this;
        }

        @Override
        public final void onCreate() {
            int i = stateA;
            int shifted = (i ^ 53 | i & 53) << 1;
            int negated = -(~i & 53 | i & ~53);
            // The shifted and negated parts sum to stateA + 53, which is odd for an even stateA
            // and selects branch 45.
            int sum = (shifted & negated) + (negated | shifted);
            stateB = sum % 128;
            int branch = sum % 2 == 0 ? 99 : 45;
            super.onCreate();
            // Branch 45 calls prepareTrigger and then returns only if stateA + 87 is also odd; the
            // 99 branch calls prepareTrigger and then throws NullPointerException.
            if (branch == 45) {
                owner.prepareTrigger();
                int previous = stateA;
                int nextShifted = (previous ^ 87 | previous & 87) << 1;
                int nextNegated = -(~previous & 87 | previous & ~87);
                int next = (nextShifted ^ nextNegated) + ((nextNegated & nextShifted) << 1);
                stateB = next % 128;
                if ((next % 2 != 0 ? 0 : 1) == 0) {
                    return;
                }
                throw null;
            }
            owner.prepareTrigger();
            throw null;
        }

        @Override
        public final void onDestroy() {
            int i = stateB;
            int common = i & 9;
            // Subtracting ~x and then 1 adds x, so this is (i & 9) + (i | 9), which is stateB + 9.
            int sum = common - ~(i ^ 9 | common) - 1;
            stateA = sum % 128;
            int parity = sum % 2;
            // Resets the controller's stateB from its stateA before the superclass teardown runs.
            BaseOpeningController.resetCounters();
            super.onDestroy();
            int previous = stateB;
            int shifted = (previous | 77) << 1;
            int negated = -(~previous & 77 | previous & ~77);
            // The result is stateB + 77, which is even for an odd stateB, so the method returns.
            int next = (shifted ^ negated) + ((negated & shifted) << 1);
            stateA = next % 128;
            if ((next % 2 != 0 ? 21 : 61) == 61) {
                return;
            }
            throw null;
        }

        @Override
        public final void onNoReadersInRange() {
            // Net effect is stateB + 1, so an odd stateB yields an even value and the normal
            // return; both paths notify the controller first.
            int i = stateB + 3 - 1 + 0 - 1;
            stateA = i % 128;
            if ((i % 2 != 0 ? 14 : 15) == 15) {
                owner.onNoReaders();
                return;
            }
            owner.onNoReaders();
            throw null;
        }

        @Override
        public final void onReadersInRange() {
            int i = stateA;
            int sum = (i ^ 12) + ((i & 12) << 1);
            // Adds 12 and then subtracts 1, giving stateA + 11; no check follows, so this callback
            // never throws on parity.
            int adjusted = ((sum | -1) << 1) - ~sum;
            stateB = adjusted % 128;
            int parity = adjusted % 2;
            // Moves the controller's stateA to its stateB + 91; afterwards the adapter's stateB is
            // recomputed as its stateA + 91.
            BaseOpeningController.advanceState();
            int previous = stateA;
            int next = ((previous | 91) << 1) - (previous ^ 91);
            stateB = next % 128;
            int nextParity = next % 2;
        }

        @Override
        public final OpeningTriggerAction onScanReceived(Reader reader) {

            // The reader is wrapped in a ScannedReader, the owner builds the action (subclasses
            // may override createTriggerAction), and getAction unwraps it for the caller.
            OpeningTriggerAction action = owner.createTriggerAction(new ScannedReader(reader)).getAction();
            int next = stateB + 120 - 1;
            stateA = next % 128;
            int parity = next % 2;
            return action;

        }

        @Override
        public final void onSessionFinished(String str, OpeningStatus openingStatus, OpeningType openingType) {
            int i = stateB;
            int distinct = i & ~57 | ~i & 57;
            int carry = -(-((i & 57) << 1));
            // distinct plus carry is stateB + 57, which is even for an odd stateB.
            int next = (distinct ^ carry) + ((carry & distinct) << 1);
            stateA = next % 128;
            if ((next % 2 != 0 ? 0 : 1) == 1) {
                // Both paths convert status and type and advance the controller through
                // refreshState; only the even path returns, and the other throws
                // NullPointerException.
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
            int i = stateB + 83 - 1;
            // ~i + 2i equals i - 1, so stateA becomes stateB + 81.
            int adjusted = ~i + ((i & ~0) << 1);
            stateA = adjusted % 128;
            int parity = adjusted % 2;
            int zero = 0;
            int odd = parity != 0 ? 1 : 0;
            super.onStart();
            // An even value (odd stateB) starts the session and returns once stateB + 91 is also
            // even; the odd path starts the session and then throws NullPointerException.
            if (odd != 1) {
                owner.startSession();
                int previous = stateB;
                int distinct = previous & ~91 | ~previous & 91;
                int carry = (previous & 91) << 1;
                int next = (distinct ^ carry) + ((carry & distinct) << 1);
                stateA = next % 128;
                if ((next % 2 == 0 ? 21 : zero) != 0) {
                    return;
                }
                throw null;
            }
            owner.startSession();
            throw null;
        }

        @Override
        public final void onStop() {
            int i = stateB;
            int sum = ((i | 82) << 1) - (i ^ 82);
            // Adds 82 and subtracts 1, so stateA becomes stateB + 81.
            int adjusted = ~sum + ((sum & ~0) << 1);
            stateA = adjusted % 128;
            int parity = adjusted % 2;
            // The controller's session is stopped before the superclass onStop runs, and no parity
            // check follows.
            owner.stopSession();
            super.onStop();
            int previous = stateB;
            // XOR plus the doubled AND gives stateB + 113.
            int next = (previous & ~113 | ~previous & 113) - ~((previous & 113) << 1) - 1;
            stateA = next % 128;
            int nextParity = next % 2;
        }
    }

}
