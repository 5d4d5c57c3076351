/*
 * Adapts the library's range-based proximity trigger to the app's controller. Each lifecycle
 * callback runs the library's own step and then the matching controller step. Readers in range, no
 * readers in range and finished sessions are forwarded to BaseOpeningController. Scan results go
 * through the subclass's createTriggerAction, so each concrete subclass decides what action a
 * scanned reader gets.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RangeBasedOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningType;

public abstract class OpeningTriggerBase extends BaseOpeningController {

    public OpeningTriggerBase() {
        // The proximity trigger is created but not kept.
        new ProximityTrigger();
    }

    /**
     * Controller setup runs after the library's onCreate and onStart, and controller teardown runs
     * before its onDestroy and onStop, so the order mirrors itself in both directions.
     */
    public final class ProximityTrigger extends RangeBasedOpeningTrigger {

        public ProximityTrigger() {

            super(10000L, OpeningType.PROXIMITY);

        }

        @Override
        public final void onReadersInRange() {
            BaseOpeningController.advanceState();
        }

        @Override
        public final void onNoReadersInRange() {
            onNoReaders();
        }

        @Override
        public final void onCreate() {
            super.onCreate();
            prepareTrigger();
        }

        @Override
        public final void onStart() {
            super.onStart();
            startSession();
        }

        @Override
        public final void onDestroy() {
            BaseOpeningController.resetCounters();
            super.onDestroy();
        }

        @Override
        public final void onStop() {
            stopSession();
            super.onStop();
        }

        @Override
        public final void onSessionFinished(String openingId, OpeningStatus openingStatus, OpeningType openingType) {
            // The finished opening's status and type are passed through OrigoOpeningStatus and
            // OrigoOpeningType before the controller state is refreshed.
            OrigoOpeningStatus.openingStatus(openingStatus);
            OrigoOpeningType.openingType(openingType);
            BaseOpeningController.refreshState();
        }

        @Override
        public final OpeningTriggerAction onScanReceived(Reader reader) {
            // Wraps the reader for createTriggerAction, then getAction() converts the result back into a
            // library action.
            return createTriggerAction(new ScannedReader(reader)).getAction();
        }

        // Every reader counts as in range.
        @Override
        public final boolean isInRange(Reader reader) {
            return true;
        }
    }
}
