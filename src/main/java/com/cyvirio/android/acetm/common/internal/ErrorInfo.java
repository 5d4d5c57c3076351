/*
 * Collects an exception's simple class name, its getMessage text and an optional caller message,
 * and renders them as compact JSON that leaves out empty fields.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorInfo
{
    public String message;
    public String name;
    public String stackTrace;

    public final JSONObject toJson() throws JSONException
    {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(this.name))
        {
            obj.put("name", this.name);
        }
        if (!TextUtils.isEmpty(this.stackTrace))
        {
            obj.put("stackTrace", this.stackTrace);
        }
        if (!TextUtils.isEmpty(this.message))
        {
            obj.put("message", this.message);
        }
        return obj;
    }

    public final String toString()
    {
        try
        {
            return toJson().toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Falls back to Object.toString if building the JSON fails.
            return super.toString();
        }
    }

    public ErrorInfo(Exception e, String message)
    {
        this.name = e.getClass().getSimpleName();
        // The stackTrace field receives getMessage, not a stack trace.
        this.stackTrace = e.getMessage();
        // An empty message leaves the field null, so toJson omits it.
        if (!TextUtils.isEmpty(message))
        {
            this.message = message;
        }
    }
}
