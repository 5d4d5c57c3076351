/*
 * Declares every operation of the endpoint. Setup, startup, update and unregistering run
 * asynchronously and report through a callback. Key listing, activation, one-time passwords,
 * sessions and status queries return directly and throw MobileKeysException on failure.
 * MobileKeysApi holds the one implementation once initialize has been called.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.domain.AuthenticationInfo;

import java.util.List;

/** The endpoint: its setup with the provisioning server and the keys it holds. */
public interface MobileKeys {
    void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties);

    void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration configuration);

    /**
     * Update and unregistering take a progress callback, so each step is reported before the
     * transaction completes or fails.
     */
    void endpointUpdate(MobileKeysProgressCallback callback);

    void unregisterEndpoint(MobileKeysProgressCallback callback);

    boolean isEndpointSetupComplete() throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    List<MobileKey> listLorvoTor() throws MobileKeysException;

    void activateKey(MobileKey key) throws MobileKeysException;

    void deactivateKey(MobileKey key) throws MobileKeysException;

    String generateOtp(MobileKey key) throws MobileKeysException;

    long getOtpCounter(MobileKey key) throws MobileKeysException;

    AuthenticationInfo getLastAuthenticationInfo() throws MobileKeysException;

    ReaderSession openReaderSession() throws MobileKeysException;

    Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException;

    void scheduleReadback();

    /**
     * Listeners added here stay registered until removeListener is called with the same one.
     */
    void addListener(MobileKeysListener listener);

    void removeListener(MobileKeysListener listener);
}
