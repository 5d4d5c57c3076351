/*
 * Runs one blocking HTTP request built from pluggable providers and reports the result to a
 * ResponseListener. Callers set urlProvider and, if needed, headerProvider, bodyProvider and
 * postFlag, then call execute on a thread that can wait out the connect and read timeouts. A
 * non-null postFlag chooses POST over GET, and a non-null bodyProvider enables a request body,
 * which must be a RequestSpec.JsonBody. Only status 200 reaches onSuccess; other statuses and the
 * caught exceptions go to onError, and an opened connection is disconnected in the finally block.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class HttpRequester {
    public final String logTag = HttpRequester.class.getSimpleName();
    public UrlProvider urlProvider = null;
    public HeaderProvider headerProvider = null;
    public BodyProvider bodyProvider = null;
    public PostRequestFlag postFlag = null;

    public final void execute(final ResponseListener listener){
        HttpURLConnection connection = null;
        try {
            final String _url = urlProvider != null ? urlProvider.getUrl() : null;
            // A null or empty URL reports an error without opening a connection.
            if(!TextUtils.isEmpty(_url)){
                URL url = new URL(_url);
                connection = (HttpURLConnection) url.openConnection();
                // headerProvider takes priority. Otherwise defaultHeaders is used, which returns
                // null unless a subclass overrides it, and then no headers are set.
                ConcurrentHashMap<String, String> headers = headerProvider != null ? headerProvider.getHeaders() : this.defaultHeaders();
                if(headers != null) {
                    for(String key : headers.keySet()) {
                        SdkCore.log(Log.VERBOSE, logTag, String.format(Locale.getDefault(),"key: %s, value: %s", key, headers.get(key)));
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                SdkCore.log(Log.INFO, logTag, String.format(Locale.getDefault(), "request url: %s", connection.getURL()));
                // The connect must finish within 2 s and each read wait within 5 s; otherwise a
                // SocketTimeoutException goes to onError.
                connection.setConnectTimeout(2000); // 2 seconds
                connection.setReadTimeout(5000); // 5 seconds
                connection.setDoInput(true);
                // postFlag and bodyProvider are independent: a GET with a bodyProvider still
                // enables output, and a POST without one sends no body.
                connection.setRequestMethod(postFlag != null ? "POST" : "GET");
                connection.setDoOutput(bodyProvider != null);
                connection.connect();

                JSONObject body = null;
                if(bodyProvider != null){
                    // A bodyProvider of any other type throws ClassCastException, which is caught
                    // below and passed to onError.
                    body = ((RequestSpec.JsonBody)bodyProvider).getBody();
                }
                // A null body skips writing. Otherwise the JSON text is sent as UTF-8 and the
                // stream is closed before the response is read.
                if(body != null) {
                    String postParams = body.toString();
                    if(!TextUtils.isEmpty(postParams)) {
                        OutputStream os = connection.getOutputStream();
                        if(os != null) {
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(postParams);
                            writer.flush();
                            writer.close();
                            os.close();
                        }
                    }
                }

                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                // Only exactly 200 counts as success. For example, a 201 or 204 goes to onError
                // with the code in the message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String responseContents = null;
                    InputStream is = connection.getInputStream();
                    if(is != null) {
                        // Reads with the platform default charset and joins lines with no
                        // separator, so a body "a\nb" arrives as "ab".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder $response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            $response.append(line);
                        }
                        reader.close();
                        responseContents = $response.toString();
                    }

                    ResponseData responseData = new ResponseData(responseCode, responseMessage, responseContents, headerFields);
                    // Exceptions of the caught types thrown inside onSuccess also land in onError,
                    // so a listener may get both calls.
                    listener.onSuccess(responseData);
                } else {
                    listener.onError(new Throwable(String.format(Locale.getDefault(), "responseCode is not ok(200): %d", responseCode)));
                }
            }else {
                listener.onError(new Throwable("_url is null."));
            }
        } catch (MalformedURLException e) {
            listener.onError(e);
        } catch (SocketTimeoutException e) {
            listener.onError(e);
        } catch (IOException e) {
            listener.onError(e);
        } catch (ClassCastException e) {
            listener.onError(e);
        } catch (NullPointerException e) {
            listener.onError(e);
        } catch (NumberFormatException e) {
            listener.onError(e);
        } finally {
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * Hook for subclasses; when headerProvider is unset, returning null means no headers are sent.
     */
    public ConcurrentHashMap<String, String> defaultHeaders(){
        return null;
    }

    public interface UrlProvider{
        String getUrl();
    }

    public interface HeaderProvider{
        ConcurrentHashMap<String, String> getHeaders();
    }

    /**
     * Marker interfaces: only whether the field is non-null matters, and the body itself is read
     * through RequestSpec.JsonBody.
     */
    public interface BodyProvider{
    }

    public interface PostRequestFlag{
    }
}
