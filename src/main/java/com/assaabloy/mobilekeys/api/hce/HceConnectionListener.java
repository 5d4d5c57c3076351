package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** Hears how an NFC (host card emulation) session with a reader goes. */
public interface HceConnectionListener {
    void onHceSessionOpened();

    /** The session ended; the reason is the one the NFC stack gave for the deactivation. */
    void onHceSessionClosed(int hceReasonCode);

    void onHceSessionInfo(ReaderConnectionInfoType infoType);
}
