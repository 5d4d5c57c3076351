/*
 * Wraps an OpeningResult and converts its opening status and type to OrigoOpeningStatus and
 * OrigoOpeningType on each call, while toString delegates to the wrapped result. Each method also
 * moves a static counter pair modulo 128. Starting from 0 and 1, stateA stays even and stateB odd,
 * and toString returns only under that rule.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningType;

public final class OpeningResultWrapper {
    public static int stateA;
    public static int stateB = 1;
    public final OpeningResult result;

    public OpeningResultWrapper(OpeningResult result) {
        this.result = result;
    }

    public final OrigoOpeningStatus getStatus() {
        int current = stateA;
        int i = current & ~83 | ~current & 83;
        int carry = (current & 83) << 1;
        // XOR plus doubled AND gives stateA + 83, stored in stateB.
        int sum = (i ^ carry) + ((carry & i) << 1);
        stateB = sum % 128;
        int parity = sum % 2;
        OrigoOpeningStatus openingStatus = OrigoOpeningStatus.openingStatus(this.result.getOpeningStatus());
        int previous = stateA;
        int distinct = previous ^ 105;
        int shifted = (previous & 105 | distinct) << 1;
        int negated = -distinct;
        // The final value is stateA + 105, which is odd for an even stateA.
        int next = ((shifted | negated) << 1) - (shifted ^ negated);
        stateB = next % 128;
        int nextParity = next % 2;
        return openingStatus;
    }

    public final OrigoOpeningType getType() {
        int i = stateB;
        int distinct = i ^ 13;
        int carry = (13 & i) << 1;
        // stateB + 13, even for an odd stateB.
        int sum = ((distinct | carry) << 1) - (carry ^ distinct);
        stateA = sum % 128;
        int parity = sum % 2;
        OrigoOpeningType openingType = OrigoOpeningType.openingType(this.result.getOpeningType());
        int previous = stateA;
        int added = (previous ^ 62) + ((62 & previous) << 1);
        // Adds 62 and then subtracts 1, so stateB becomes stateA + 61; from stateA 118 that is 179
        // mod 128, which gives 51.
        int next = ~added + ((added & ~0) << 1);
        stateB = next % 128;
        int nextParity = next % 2;
        return openingType;
    }

    @Override
    public final String toString() {
        int i = stateB;
        int common = i & 55;
        // stateB + 55 is even for an odd stateB, which takes the returning branch.
        int sum = ((i ^ 55 | common) << 1) - ((i | 55) & ~common);
        stateA = sum % 128;
        if ((sum % 2 != 0 ? 95 : 91) == 91) {
            String string = this.result.toString();
            int previous = stateB;
            int next = (previous ^ 35) + ((previous & 35) << 1);
            stateA = next % 128;
            // stateB + 35 must also be even; an odd stateB satisfies both checks.
            if (next % 2 == 0) {
                return string;
            }
            throw null;
        }
        this.result.toString();
        throw null;
    }
}
