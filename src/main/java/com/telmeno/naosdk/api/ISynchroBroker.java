package com.telmeno.naosdk.api;

import java.util.HashMap;

/**
 * File transfer the engine synchronises its site data with: downloads answer the HTTP status code.
 */
public abstract class ISynchroBroker {
    public abstract int getFileIfModified(String url, String dstFileName, String etag);

    public abstract boolean sendFile(String fileName, String url, HashMap<String, String> params);

    public abstract int getFile(String url, String dstFileName);

    public abstract long getFileSize(String url);
}
