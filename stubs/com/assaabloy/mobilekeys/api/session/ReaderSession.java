package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;
import com.selbevia.origo.api.session.OrigoReaderSession;

import java.util.Arrays;

/**
 * Stand-in for the key's card side (a device, not rebuilt here): a session with the key's applet in the
 * phone's secure element. A SELECT of the applet's identifier (SeosConstants) answers 9000 and selects it,
 * a SELECT of another identifier 6A82 (the selection stays as it was); any other command answers 9000 with no
 * data once the applet is selected, and 6985 (conditions of use not satisfied) before.
 */
public final class ReaderSession implements OrigoReaderSession {
    private boolean open = true;
    private boolean selected;

    public synchronized boolean isSessionOpen() {
        return open;
    }

    public synchronized ApduResult process(ApduCommand command) {
        if (command.isSelectAid()) {
            if (!open || !Arrays.equals(command.getData(), SeosConstants.getSeosAppletAid())) {
                return new ApduResult(new byte[0], StatusWord.FILE_NOT_FOUND);
            }
            selected = true;
            return new ApduResult(new byte[0], StatusWord.NO_ERROR);
        }
        return new ApduResult(new byte[0], selected ? StatusWord.NO_ERROR : StatusWord.CONDITIONS_NOT_SATISFIED);
    }

    @Override
    public synchronized void close() {
        open = false;
        selected = false;
    }
}
