/*
 * Captures an HTTP response for logging or for handing to ResponseListener. The headers map is
 * created in every case and stays empty when no header fields are given. toString renders the
 * whole object as JSON indented by two spaces.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// Response code, message, body and the first value of each header
public final class ResponseData
{
    /**
     * Declared raw, but the constructor puts only String keys and String values into it.
     */
    public final HashMap headers;
    public int    responseCode;
    public String responseMessage;
    public String responseBody;

    public final JSONObject toJson() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("responseCode", this.responseCode);
        // JSONObject.put with a null value removes the key, so a null message or body is simply
        // absent from the output.
        obj.put("responseMessage", this.responseMessage);
        obj.put("responseBody", this.responseBody);
        JSONObject headers = new JSONObject();
        HashMap    headerMap = this.headers;
        Set<String> keySet = headerMap.keySet();
        for (String key : keySet)
        {
            // TextUtils.isEmpty also treats a null key as empty, so a null-keyed header never
            // reaches JSONObject.put, which rejects null names.
            if (!TextUtils.isEmpty(key))
            {
                Object value = headerMap.get(key);
                headers.put(key, value);
            }
        }
        obj.put("responseHeaders", headers);
        return obj;
    }

    public ResponseData(int code, String message, String body,
               Map<String, List<String>> headerFields)
    {
        this.responseCode = code;
        this.responseMessage = message;
        this.responseBody = body;
        // Assigned before the null check so that toJson can always iterate the map.
        this.headers = new HashMap<String, String>();
        if (headerFields == null)
        {
            return;
        }
        try
        {
            Iterator headerIterator = headerFields.keySet().iterator();
            while (true)
            {
                if (!headerIterator.hasNext())
                {
                    break;
                }
                String key = (String) headerIterator.next();
                List<String> localList = (List<String>) headerFields.get(key);
                // Example: {"Set-Cookie": ["a", "b"]} stores "a", while a null or empty value list
                // adds nothing.
                if (localList != null && localList.size() > 0)
                {
                    this.headers.put(key, localList.get(0));
                }
            }
        }
        catch (NullPointerException e)
        {
            // A NullPointerException while walking the map is logged through AsyncLogger at level
            // 7, and construction completes with the headers gathered so far.
            ErrorInfo errorInfo = new ErrorInfo(e, "응답 헤더 분석에 실패 했습니다.");
            String    errorMessage = errorInfo.toString();
            AsyncLogger.logMessage(7, "", errorMessage);
        }
    }

    public final String toString()
    {
        try
        {
            int indentSpaces = 2;
            return toJson().toString(indentSpaces);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return super.toString();
        }
    }
}
