package com.selbevia.origo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.keys.SetupErrorHandler;
import app.registry.WalletSetupCallbacks;
import com.fenletia.officealive.my.MyApplication;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tasks.OnCompleteListener;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus;
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse;
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback;
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import keystore.AndroidKeyStoreStandIn;
import server.KeyProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class WalletSetupTest {
    private KeyProvisioningServer server;
    private MyApplication app;
    private OrigoLorvoTorImpl sdk;

    /** What the app hears of the wallet setup: the endpoint setup's and the card's outcome. */
    static final class Outcome implements OrigoEndPointSetupCallback, OrigoWalletSetupCallback {
        Boolean endpoint;
        Boolean card;
        OrigoEndpointSetupErrorResponse failure;

        public void onEndPointSetupSuccess() { endpoint = true; }
        public void onEndPointSetupFailure() { endpoint = false; }
        public void onEndPointSetupFailure(OrigoEndpointSetupErrorResponse e) { failure = e; endpoint = false; }
        public void onCardAddedToWallet() { card = true; }
        public void onAddCardToWalletFailed() { card = false; }
        public void handleLorvoTorTransactionCompleted() { }
        public void handleLorvoTorTransactionFailed(OrigoLorvoTorException e) { }
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new KeyProvisioningServer();
        app = ApplicationProvider.getApplicationContext();
        // the app's SDK server setting at the stand-in, and the SDK object the app builds
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.selbevia.origo.PROVISIONING_URL", server.baseUrl());
        app.onCreate();
        sdk = (OrigoLorvoTorImpl) app.lorvoTor;
        LorvoTorManager.getInstance().sessionToken = "session-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The SDK's wallet setup call, then the wallet check's next step as it runs where Play services is present. */
    private Outcome setUpWallet(String invitation) throws InterruptedException {
        Outcome outcome = new Outcome();
        // it fails here before the wallet links: this host has no Play services (or the store holds a card already)
        sdk.endpointSetup(outcome, invitation, OrigoLorvoTor.Target.GOOGLE_WALLET);
        await(() -> outcome.endpoint != null);
        assertEquals(false, outcome.endpoint);
        link(outcome);
        return outcome;
    }

    /** The wallet's linking token goes to the SDK, which provisions the card at the server. */
    @SuppressWarnings("unchecked")
    private void link(Outcome outcome) throws InterruptedException {
        outcome.endpoint = null;
        TapAndPay.getClient(app).getLinkingToken("SESSION_1")
                .addOnCompleteListener((OnCompleteListener) new WalletSetupCallbacks(new SetupErrorHandler(sdk)));
        await(() -> outcome.endpoint != null);
    }

    private WalletActivity addCardToWallet(Outcome outcome) throws InterruptedException {
        shadowOf(app).clearNextStartedActivities();
        sdk.setupGoogleWallet(outcome);
        Intent started = shadowOf(app).getNextStartedActivity();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, started).create().get();
        await(() -> outcome.card != null);
        return wallet;
    }

    @Test
    public void walletCardIsProvisionedAndAddedToTheWallet() throws Exception {
        Outcome outcome = setUpWallet("ZZAB1234");
        assertEquals(true, outcome.endpoint);
        WalletActivity wallet = addCardToWallet(outcome);
        assertEquals(true, outcome.card);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void unreachableServerFailsTheCardAndTheSetup() throws Exception {
        Outcome outcome = setUpWallet("ZZAB5678"); // the SDK's store outlives a test: an invitation of its own
        server.stop();
        addCardToWallet(outcome);
        assertEquals(false, outcome.card); // its status can't be had: not active
        link(outcome);
        assertEquals(false, outcome.endpoint);
        assertEquals(SetupStatus.NETWORK_ERROR, outcome.failure.getStatus()); // the setup tells why it failed
        assertEquals(-1, OrigoLorvoTorImpl.readStoredInt()); // the failed setup's environment is cleared for the next one

        outcome.failure = null; // a positioning setup's failure tells its status too
        sdk.endpointSetup(outcome, "ZZAB5678", OrigoLorvoTor.Target.OIP);
        await(() -> outcome.failure != null);
        assertEquals(SetupStatus.UNKNOWN_ERROR, outcome.failure.getStatus());
    }
}
