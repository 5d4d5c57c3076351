package com.telmeno.naosdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This interface is used for various http requests such as getText, and posting messages.
 */
public abstract class IHttpHelper {
    /**
     * Get data from Url.
     * @param url a string contain server's Url
     * @return return string data
     */
    public abstract String getText(String url);

    /**
     * Send Post request to specific url.
     * @param url a string contain server's Url
     * @param headers map of headers
     * @return return string data
     */
    public abstract String postText(String url, HashMap<String, String> headers);

    /**
     * Get a file from Url if modified.
     * @param filename file path
     * @param url url of file
     * @param date date of the file
     */
    public abstract int getFileIfModified(String filename, String url, String date);

    /**
     * Get a file from Url.
     * @param filePath file path
     * @param url url of file
     */
    public abstract int getFile(String filePath, String url);

    /**
     * Sending files to server using zip method.
     * @param targetFiles : files which will be added into the zip
     * @param httpURL : url to send zip file
     * @param filename : name of zip file
     * @param pwd : password represent for the zip file
     * @param headers : headers
     */
    public abstract boolean zipAndUploadFiles(ArrayList<String> targetFiles, String httpURL, String filename, String pwd, ArrayList<String> headers);

    /**
     * Sending files to server without using zip method
     * @param filename : Name of the file
     * @param httpURL : url which use to send file to
     */
    public abstract int sendFile(String filename, String httpURL);

    /**
     * Each method returns the native result directly. Int codes and strings are not translated,
     * and a null result is not replaced.
     */
    public static final class CppProxy extends IHttpHelper
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The constructor is private, so proxies come only from outside Java code paths. A
            // zero handle is rejected at once.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes nativeDestroy run at most once, even if destroy() is called again or
            // from finalize().
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public String getText(String url)
        {
            return native_getText(nativeRef, url);
        }
        private native String native_getText(long _nativeRef, String url);

        @Override
        public String postText(String url, HashMap<String, String> headers)
        {
            // Headers travel as a key-to-value map here, whereas zipAndUploadFiles takes them as a
            // flat list of strings. The two shapes are not interchangeable.
            return native_postText(nativeRef, url, headers);
        }
        private native String native_postText(long _nativeRef, String url, HashMap<String, String> headers);

        @Override
        public int getFileIfModified(String filename, String url, String date)
        {
            // date is forwarded as a raw string; the Java side neither parses nor checks its
            // format.
            return native_getFileIfModified(nativeRef, filename, url, date);
        }
        private native int native_getFileIfModified(long _nativeRef, String filename, String url, String date);

        @Override
        public int getFile(String filename, String url)
        {
            // The int result is returned exactly as the native call gives it, with no mapping to
            // success or failure here.
            return native_getFile(nativeRef, filename, url);
        }
        private native int native_getFile(long _nativeRef, String filename, String url);

        @Override
        public boolean zipAndUploadFiles(ArrayList<String> targetFiles, String httpURL, String filename, String pwd, ArrayList<String> headers)
        {
            // All five arguments cross in one native call. Empty targetFiles or headers lists are
            // passed on as they are.
            return native_zipAndUploadFiles(nativeRef, targetFiles, httpURL, filename, pwd, headers);
        }
        private native boolean native_zipAndUploadFiles(long _nativeRef, ArrayList<String> targetFiles, String httpURL, String filename, String pwd, ArrayList<String> headers);

        @Override
        public int sendFile(String filename, String httpURL)
        {
            // Returns the native int code unchanged, as getFile does.
            return native_sendFile(nativeRef, filename, httpURL);
        }
        private native int native_sendFile(long _nativeRef, String filename, String httpURL);
    }
}
