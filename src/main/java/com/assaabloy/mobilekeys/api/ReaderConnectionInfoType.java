package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a reader's command got from the key's applet, as the connection listeners hear it. */
public enum ReaderConnectionInfoType {
    COMMAND_ACCEPTED,
    APPLICATION_NOT_FOUND,
    COMMAND_REFUSED;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        switch (statusWord) {
            case NO_ERROR:
                return COMMAND_ACCEPTED;
            case FILE_NOT_FOUND:
                return APPLICATION_NOT_FOUND;
            default:
                return COMMAND_REFUSED;
        }
    }
}
