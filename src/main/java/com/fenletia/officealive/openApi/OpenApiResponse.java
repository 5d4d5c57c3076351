/*
 * Holds one parsed server reply. request sets interface_id, then parseResponse decodes the bytes
 * as JSON and fills code and message. For the user-info label it builds a UserInfo from the nested
 * userInfo object, and for the login label it sets an empty LoginResult. Parsing is serialized on
 * lock.
 */
package com.fenletia.officealive.openApi;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenApiResponse {
    public String code;
    public String message;
    public String interface_id;

    public LoginResult loginResult;
    public UserInfo userInfo;
    public final class LoginResult{
    }
    public final class UserInfo{
        public String name;
        public String photo; //프로필사진
        public String deptName;
    }

    public final Object lock = new Object();


    /**
     * interface_id must be set first, or nothing is parsed. Once it is set, data must be non-null,
     * because new String(null) throws. The bytes decode with the platform default charset.
     */
    public void parseResponse(byte[] data){
        synchronized (lock) {
            if (interface_id == null) {
                AppLogger.log("OpenApiResponse", "interface_id == null");
                if (data != null) {
                    String str = new String(data);
                }
                return;
            }
            String rData = new String(data);
            // An empty body or {} returns early and leaves code and message null.
            if ( rData.equals("") || rData.equals("{}")) {
                AppLogger.log("OpenApiResponse", "response: " + rData);
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rData);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // optString yields "" for a missing key, so once the JSON parses, code and message are
            // empty rather than null.
            code=jsonObject.optString("code");
            message =jsonObject.optString("message");

            // Labels match ignoring case; this branch and the login branch then store the exact
            // spelling.
            if( interface_id.equalsIgnoreCase("WAS_GET_USER")){
                userInfo=new UserInfo();
                interface_id="WAS_GET_USER";

                // optString returns a nested object as its JSON text, which is parsed again. If
                // userInfo is absent, the text is "" and new JSONObject throws, which leaves
                // userInfo set but with null fields.
                String subJsonObject = jsonObject.optString("userInfo");
                try{
                    jsonObject = new JSONObject(subJsonObject);
                    userInfo.name=jsonObject.optString("name");
                    jsonObject.optString("nickname");
                    userInfo.photo=jsonObject.optString("photo");
                    jsonObject.optString("phoneNum");
                    jsonObject.optString("emplNo");
                    jsonObject.optString("id");
                    userInfo.deptName=jsonObject.optString("deptNm");
                    jsonObject.optString("email");
                }
                catch(JSONException e1){
                    e1.printStackTrace();
                    return;
                }
            }
            else if( interface_id.equalsIgnoreCase("WAS_versionCheck")){
                String val =jsonObject.optString("flag");
            }
            else if( interface_id.equalsIgnoreCase("WAS_GET_CARDCNT")) {

            }
            else if( interface_id.equalsIgnoreCase("WAS_MEM_LOGIN")){
                loginResult=new LoginResult();
                interface_id="WAS_MEM_LOGIN";

                String subJsonObject = jsonObject.optString("result");
                try{
                    jsonObject = new JSONObject(subJsonObject);
                    jsonObject.optString("insttNm");
                    jsonObject.optString("ofcpsNm");
                    jsonObject.optString("name");
                    jsonObject.optString("deptNm");
                    jsonObject.optString("deptCode");
                    jsonObject.optString("insttCode");
                }
                catch(JSONException e1){
                    e1.printStackTrace();
                    return;
                }

            }
        }
    }
}
