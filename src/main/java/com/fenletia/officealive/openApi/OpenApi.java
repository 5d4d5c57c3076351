/*
 * Sends JSON requests to a server under a shared base URL and turns the reply into an
 * OpenApiResponse. request maps the interface enum to a path and a label and the method enum to an
 * HTTP verb, writes json as the body except for GET, and reads the body back only on HTTP 200.
 * Failures come back as null, with details left in the static responseCode and responseMessage
 * fields. setBaseUrl has to be called first, because baseUrl starts out null and a URL beginning
 * with null makes new URL throw.
 */
package com.fenletia.officealive.openApi;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletia.officealive.my.MyApplication;

import logging.AppLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class OpenApi {

    /**
     * Status of the latest request, shared by all calls: the HTTP code after a POST, PUT or
     * DELETE, or -111 after an exception; a successful GET leaves it unchanged.
     */
    public static int responseCode;
    /**
     * Written only on a non-200 reply or an exception, so after a success it still holds the text
     * of the previous failure.
     */
    public static String responseMessage;

    public static String baseUrl;
    public static String apiKey;
    public static String apiToken;
    public static String accountType;
    /** The Kakao user's id and nickname that the sign-up page is opened with. */
    public static String userId;
    public static String nickname;

    public enum typeOpenApi {
        enum_memLogin,
        enum_userCheck,
        enum_getUser,
        enum_cardCnt,
        enum_updateHidStatus,
        enum_versionCheck,

    }

    public enum typeHttpMethod {
        enum_post,
        enum_get,
        enum_del,
        enum_put,
    }



    /**
     * Performs blocking network I/O on the calling thread. Returns a parsed response on success,
     * and null on a non-200 reply or on any exception.
     */
    public static OpenApiResponse request(typeHttpMethod requestMethod, typeOpenApi interfaceId, JSONObject json){
        HttpURLConnection  urlConnection=null;
        String myUrl = null;
        String interfaceName = null;
        OpenApiResponse response = null;
        try{
            String jsonString = null;
            // Every interface follows baseUrl (setBaseUrl).
            switch (interfaceId){
                case enum_memLogin:{ //로그인
                    // interfaceName becomes response.interface_id, which
                    // OpenApiResponse.parseResponse matches to decide what to parse.
                    interfaceName = "WAS_MEM_LOGIN";
                    myUrl = baseUrl + "/openapi/login.open";
                    break;
                }
                case enum_updateHidStatus:{
                    interfaceName = "WAS_updateHidStatus";
                    myUrl = baseUrl + "/openapi/updateHidStatus.open";
                    break;
                }
                case enum_versionCheck:{
                    interfaceName = "WAS_versionCheck";
                    myUrl = baseUrl + "/openapi/versionCheck.open";
                    break;
                }
                case enum_userCheck:{
                    interfaceName = "WAS_USER_CHECK";
                    myUrl = baseUrl + "/openapi/userCheck.open";
                    break;
                }
                case enum_getUser:{  // 유저 정보 조회
                    interfaceName = "WAS_GET_USER";
                    myUrl = baseUrl + "/openapi/getUserInfo.open";
                    break;
                }
                case enum_cardCnt:{
                    interfaceName = "WAS_GET_CARDCNT";
                    myUrl = baseUrl + "/openapi/cardCnt.open";
                    break;
                }
            }
            // A null json throws NullPointerException here; the catch turns it into a null return
            // with responseCode -111.
            jsonString = json.toString();


            URL url = new URL(myUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Each wait is capped at 5000 ms, and a timeout throws into the catch.
            urlConnection.setConnectTimeout(5000);	// 타임아웃시간 설정
            urlConnection.setReadTimeout(5000 );
            // enum_del maps to DELETE; the final else is reached only for a null requestMethod and
            // falls back to POST.
            if( requestMethod == typeHttpMethod.enum_get ){
                urlConnection.setRequestMethod("GET");
            }
            else if( requestMethod == typeHttpMethod.enum_post ){
                urlConnection.setRequestMethod("POST");
            }
            else if( requestMethod == typeHttpMethod.enum_put ){
                urlConnection.setRequestMethod("PUT");
            }
            else if( requestMethod == typeHttpMethod.enum_del ){
                urlConnection.setRequestMethod("DELETE");
            }
            else{
                urlConnection.setRequestMethod("POST");
            }
            // System.setProperty changes a process-wide property rather than a setting of this one
            // connection.
            System.setProperty("http.keepAlive", "false");

            // Output is enabled for the body writes below, and the GET branch turns it off again
            // before reading.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Context_Type"  , "application/x-www-form-urlencoded;");

            // GET ignores json, reads the URL's body and parses it without checking the status. An
            // error status throws from getInputStream and ends in the catch.
            if( requestMethod == typeHttpMethod.enum_get ){
                urlConnection.setDoOutput(false);
                InputStream inputStream = urlConnection.getInputStream();
                byte[] data;
                // The body is read in 10240-byte chunks until read returns -1, and the whole body
                // is kept in memory.
                byte[] buffer = new byte[10*1024];
                int count = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while( (count = inputStream.read(buffer,0, buffer.length)) != -1 ){
                    baos.write(buffer,0,count);
                }
                data = baos.toByteArray();
                baos.flush();
                inputStream.close();
                urlConnection.disconnect();
                response = new OpenApiResponse();
                response.interface_id = interfaceName;
                response.parseResponse(data);
                return response;
            }

            // Content-Length is the byte length of jsonString as getBytes encodes it; for example,
            // {"a":1} gives 7.
            if( jsonString != null ){
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(jsonString.getBytes().length));
                urlConnection.setRequestProperty("Content-Language", "ko-KR");
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);

                // Opening the output stream connects and sends the headers, so every request
                // property has to be set before this line.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(json.toString());
                outputStreamWriter.flush();
                outputStreamWriter.close();

            }
            else{
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
            }

            response = new OpenApiResponse();
            response.interface_id = interfaceName;
            // getResponseCode waits for the reply. Only 200 counts as success, so a 201 or a 204
            // also ends in a null return.
            responseCode = urlConnection.getResponseCode();
            AppLogger.log("OpenApi", "httpResponseCode:" + responseCode);
            if( responseCode == HttpURLConnection.HTTP_OK ){

                InputStream inputStream = urlConnection.getInputStream();
                byte[] data;
                byte[] buffer = new byte[10*1024];
                int count = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while( (count = inputStream.read(buffer,0, buffer.length)) != -1 ){
                    baos.write(buffer,0,count);
                }
                data = baos.toByteArray();
                baos.flush();
                inputStream.close();
                urlConnection.disconnect();
                if( requestMethod == typeHttpMethod.enum_post ){

                }
                // Parsing starts only after the connection is released, so parseResponse works on
                // the in-memory bytes alone.
                response.parseResponse(data);
                return response;
            }
            else{
                // The error body is only logged, with each line ended by '\r'; the caller gets
                // null and has to read responseCode and responseMessage.
                InputStream is = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String tmp = null;

                while(( tmp = br.readLine()) != null ){
                    sb.append(tmp).append('\r');
                }
                br.close();
                AppLogger.log("OpenApi" , "getErrorStream:" + sb.toString() );
                AppLogger.log("OpenApi" , "HTTP Response Code:" + responseCode);
                AppLogger.log("OpenApi" , "HTTP Response message:" + urlConnection.getResponseMessage());
                responseMessage = urlConnection.getResponseMessage();
                urlConnection.disconnect();
                return null;
            }
        }
        catch(Exception e){
            // -111 marks a local failure, such as a bad URL, a timeout, an I/O error or a null
            // json, as distinct from an HTTP status.
            responseCode = -111;
            responseMessage = e.getMessage();
            AppLogger.log("OpenApi" , "OpenApiAccess Exception:" + e.getMessage() );
            AppLogger.log("OpenApi" , "OpenApiAccess url:" + myUrl );
            e.printStackTrace();
        }
        finally{
            // This runs on every path, including after the explicit disconnects above.
            if( urlConnection != null ){
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Falls back to a fixed portal address when given null or empty, and stores the passed value
     * in the pref_app preferences under key_was_url. MyApplication.appContext must already be set.
     */
    public static void setBaseUrl(String baseUrl) {
        if(baseUrl==null || baseUrl.equals("")){
            OpenApi.baseUrl="https://portal.example";
        }
        else
            OpenApi.baseUrl=baseUrl;

        SharedPreferences initPref =
                MyApplication.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor initPrefEditor= initPref.edit();
        initPrefEditor.putString("key_was_url", baseUrl);
        // apply writes asynchronously, so the value may not be on disk yet when this method
        // returns.
        initPrefEditor.apply();

    }
}
