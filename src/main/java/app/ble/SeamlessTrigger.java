/*
 * Supplies a seamless opening trigger whose scan decisions come from the library's own seamless
 * logic. The library calls SeamlessTriggerImpl.onScanReceived, which wraps the reader in a
 * ScannedReader and calls the outer createTriggerAction. That method calls handleScan, which runs
 * the library's default onScanReceived; the result is wrapped as an OrigoOpeningTriggerAction, and
 * getAction() unwraps it again for the library. getOpeningTrigger returns the single
 * SeamlessTriggerImpl created with this object. Its lifecycle and range callbacks repeat those of
 * the proximity trigger in the base class.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.SeamlessOpeningTrigger;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

public final class SeamlessTrigger extends OpeningTriggerBase {
    /**
     * Created once per SeamlessTrigger. As an inner class, it lets its callbacks reach
     * createTriggerAction and the base-class helpers.
     */
    public final SeamlessTriggerImpl seamlessTrigger = new SeamlessTriggerImpl();

    @Override
    public final OpeningTrigger getOpeningTrigger() {
        return this.seamlessTrigger;
    }

    @Override
    public final OrigoOpeningTriggerAction createTriggerAction(ScannedReader reader) {
        final OpeningTriggerAction triggerAction;
        triggerAction = this.seamlessTrigger.handleScan(reader.getReader());
        // A NONE action is not wrapped; noOpening() is returned in its place.
        if (triggerAction.action() == OpeningTriggerAction.OpeningAction.NONE) {
            return OrigoOpeningTriggerAction.noOpening();
        }
        return new OrigoOpeningTriggerAction(triggerAction);
    }

    public final class SeamlessTriggerImpl extends SeamlessOpeningTrigger {

        public SeamlessTriggerImpl() {
            super();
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
            OrigoOpeningStatus.openingStatus(openingStatus);
            OrigoOpeningType.openingType(openingType);
            BaseOpeningController.refreshState();
        }

        @Override
        public final OpeningTriggerAction onScanReceived(Reader reader) {
            return createTriggerAction(new ScannedReader(reader)).getAction();
        }

        // Runs the library's own seamless scan handling.
        public final OpeningTriggerAction handleScan(Reader reader) {
            return super.onScanReceived(reader);
        }
    }
}
