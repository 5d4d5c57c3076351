/*
 * Builds one error line from an ErrorStatus passed to invoke and writes it through the owning
 * reporter's logger at error level. The line is decoded text, then the status code, then a second
 * decoded piece, then the status message. Around this it steps the reporter's static stateIndex
 * and stateF counters, and their parity decides whether invoke returns null or throws.
 */
package analytics2;

import android.view.ViewConfiguration;

import org.slf4j.Logger;

import status.ErrorStatus;

import app.functions.Function1;

public final class ErrorLogger implements Function1 {
    /**
     * Supplies the logger; the counters used here are static on OrigoEventReporter, so every
     * instance shares them.
     */
    public final OrigoEventReporter owner;

    public ErrorLogger(OrigoEventReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public final Object invoke(Object value) {
        // A value that is not an ErrorStatus fails here with ClassCastException, before anything
        // is logged.
        ErrorStatus status = (ErrorStatus) value;
        OrigoEventReporter reporter = this.owner;
        int idx1 = OrigoEventReporter.stateIndex + 111;
        OrigoEventReporter.stateF = idx1 % 128;
        int mod1 = idx1 % 2;
        Logger logger = reporter.logger;

        StringBuilder sb = new StringBuilder();
        int[] dummy = new int[0];
        Object[] outRef0 = new Object[1];
        OrigoEventReporter.decryptStrings(true, null, dummy, outRef0);
        StringBuilder sb2 = sb.append(((String) outRef0[0]).intern());
        sb2.append(status.code);

        Object[] outRef1 = new Object[1];
        int idx2 = 127 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        String zero = "";
        // The index comes from a platform value shifted right by 16 bits; its decoded result goes
        // between the code and the message.
        OrigoEventReporter.decryptName(idx2, zero, outRef1);
        sb2.append(((String) outRef1[0]).intern());
        sb2.append(status.message);

        String message = sb2.toString();
        logger.error(message);

        int nextIdx = OrigoEventReporter.stateIndex + 75;
        int wrapped = nextIdx % 128;
        OrigoEventReporter.stateF = wrapped;
        // Example: stateIndex 1 gives nextIdx 76, even, so wrapped becomes 83, stateIndex is set
        // to 83, and null is returned. stateIndex 10 gives 85, odd, so throw null raises
        // NullPointerException after the line is logged.
        if (nextIdx % 2 == 0) {
            wrapped += 7;
            OrigoEventReporter.stateIndex = wrapped % 128;
            if (wrapped % 2 != 0) {
                return null;
            }
            throw null;
        }
        throw null;
    }
}
