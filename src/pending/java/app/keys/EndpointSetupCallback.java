package app.keys;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.OrigoLorvoTorImpl$a;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.OrigoLorvoTorCallback;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.network.provider.OrigoDataProvider;

import org.slf4j.Logger;

public final class EndpointSetupCallback implements OrigoDataProvider.c_2 {
    public final OrigoLorvoTorImpl impl;
    public final MobileKeysCallback lorvoTorCallback;
    public final String endpointId;
    public final OrigoApplicationProperty[] applicationProperties;
    public final OrigoLorvoTorCallback keysCallback;


    @Override
    public final void a(OrigoLorvoTorApiErrorCode code, Object err, String msg) {
        OrigoLorvoTorImpl impl = this.impl;
        MobileKeysCallback keysCallback = this.lorvoTorCallback;
        String endpointId = this.endpointId;
        OrigoApplicationProperty[] appProps = this.applicationProperties;
        OrigoLorvoTorCallback origoCallback = this.keysCallback;

        int step = OrigoLorvoTorImpl.b_7 + 73;
        OrigoLorvoTorImpl.a_7 = step % 128;
        int parity = step % 2;

        impl.getClass();

        int branchStep = OrigoLorvoTorImpl.b_7 + 19;
        OrigoLorvoTorImpl.a_7 = branchStep % 128;

        if ((branchStep % 2 != 0 ? 1 : 0) == 0) {
            if (code.equals(OrigoLorvoTorApiErrorCode.ORIGO_NO_ERROR)) {
                EndpointSetupConfiguration config = new EndpointSetupConfiguration.Builder()
                        .setApplicationProperties(appProps).build();
                impl.a_18.endpointSetup(keysCallback, endpointId, config);
            } else {
                Object[] decoded = new Object[1];
                OrigoLorvoTorImpl.k(54 - TextUtils.getOffsetBefore("", 0), (char)(42486 - TextUtils.getOffsetAfter("", 0)),
                        1770 + (ViewConfiguration.getLongPressTimeout() >> 16), decoded);
                Logger logger = impl.a_12;
                String msgKey = (String)decoded[0];
                logger.debug(msgKey.intern(), code, msg);
                impl.clearLastStoredEnvironment();
                origoCallback.b(new OrigoLorvoTorException(code, msg));

                int errorStep = OrigoLorvoTorImpl.b_7 + 119;
                OrigoLorvoTorImpl.a_7 = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            int doneStep = OrigoLorvoTorImpl.a_7 + 79;
            OrigoLorvoTorImpl.b_7 = doneStep % 128;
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

    public EndpointSetupCallback(OrigoLorvoTorImpl impl, OrigoLorvoTorImpl$a callback, String endpointId,
            OrigoApplicationProperty[] properties, OrigoLorvoTorCallback keysCallback) {
        this.impl = impl;
        this.lorvoTorCallback = callback;
        this.endpointId = endpointId;
        this.applicationProperties = properties;
        this.keysCallback = keysCallback;
    }

}
