package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** What a reader's command got from the key's applet, as the SDK tells the application. */
public enum OrigoReaderConnectionInfoType {
    COMMAND_ACCEPTED,
    APPLICATION_NOT_FOUND,
    COMMAND_REFUSED;

    public static OrigoReaderConnectionInfoType readerConnectionInfoType(ReaderConnectionInfoType type) {
        return valueOf(type.name());
    }
}
