/*
 * Handles the result of an Origo data-provider call by either continuing endpoint setup or failing
 * the transaction. The constructor captures the implementation, both callbacks, the endpoint id
 * and the application properties, and report uses them later. On ORIGO_NO_ERROR, report builds an
 * EndpointSetupConfiguration from the properties and passes it to impl.lorvoTor.endpointSetup. On
 * any other code it logs, clears the stored environment and notifies the OrigoLorvoTorCallback.
 * Each call reads and rewrites the static counters counterA and counterB of OrigoLorvoTorImpl.
 */
package app.keys;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.OrigoLorvoTorCallback;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.network.provider.OrigoDataProvider;

import org.slf4j.Logger;

public final class EndpointSetupCallback implements OrigoDataProvider.EventTracker {
    public final OrigoLorvoTorImpl impl;
    /**
     * Despite its name, this holds the MobileKeysCallback that is passed to endpointSetup, while
     * keysCallback below holds the OrigoLorvoTorCallback that receives failures.
     */
    public final MobileKeysCallback lorvoTorCallback;
    public final String endpointId;
    public final OrigoApplicationProperty[] applicationProperties;
    public final OrigoLorvoTorCallback keysCallback;


    @Override
    public final void report(OrigoLorvoTorApiErrorCode code, Object err, String msg) {
        OrigoLorvoTorImpl impl = this.impl;
        MobileKeysCallback keysCallback = this.lorvoTorCallback;
        String endpointId = this.endpointId;
        OrigoApplicationProperty[] appProps = this.applicationProperties;
        OrigoLorvoTorCallback origoCallback = this.keysCallback;

        int step = OrigoLorvoTorImpl.counterB + 73;
        OrigoLorvoTorImpl.counterA = step % 128;
        int parity = step % 2;

        // Dereferencing impl here makes a null impl fail with a NullPointerException before either
        // branch runs.
        impl.getClass();

        int branchStep = OrigoLorvoTorImpl.counterB + 19;
        OrigoLorvoTorImpl.counterA = branchStep % 128;

        // The parity of counterB + 19 chooses the path. An even sum handles the result code, and
        // an odd sum goes to the throw null below, which raises a NullPointerException. For
        // example, counterB 5 gives 24, which is even.
        if ((branchStep % 2 != 0 ? 1 : 0) == 0) {
            if (code.equals(OrigoLorvoTorApiErrorCode.ORIGO_NO_ERROR)) {
                EndpointSetupConfiguration config = new EndpointSetupConfiguration.Builder()
                        .setApplicationProperties(appProps).build();
                // Setup continues with the captured endpoint id, and its outcome is reported
                // through the MobileKeysCallback, not the Origo callback.
                impl.lorvoTor.endpointSetup(keysCallback, endpointId, config);
            } else {
                Object[] decoded = new Object[1];
                OrigoLorvoTorImpl.buildString(54 - TextUtils.getOffsetBefore("", 0), (char)(42486 - TextUtils.getOffsetAfter("", 0)),
                        1770 + (ViewConfiguration.getLongPressTimeout() >> 16), decoded);
                Logger logger = impl.logger;
                String msgKey = (String)decoded[0];
                logger.debug(msgKey.intern(), code, msg);
                // The stored environment is cleared before the failure callback runs, so clearing
                // has already happened by the time the caller is notified.
                impl.clearLastStoredEnvironment();
                origoCallback.handleLorvoTorTransactionFailed(new OrigoLorvoTorException(code, msg));

                int errorStep = OrigoLorvoTorImpl.counterB + 119;
                OrigoLorvoTorImpl.counterA = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            int doneStep = OrigoLorvoTorImpl.counterA + 79;
            OrigoLorvoTorImpl.counterB = doneStep % 128;
            int doneParity = doneStep % 2;
            return;
        }
        code.equals(OrigoLorvoTorApiErrorCode.ORIGO_NO_ERROR);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public EndpointSetupCallback(OrigoLorvoTorImpl impl, MobileKeysCallback callback, String endpointId,
            OrigoApplicationProperty[] properties, OrigoLorvoTorCallback keysCallback) {
        this.impl = impl;
        this.lorvoTorCallback = callback;
        this.endpointId = endpointId;
        this.applicationProperties = properties;
        this.keysCallback = keysCallback;
    }

}
