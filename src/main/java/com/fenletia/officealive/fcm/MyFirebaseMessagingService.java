/*
 * Handles Firebase Cloud Messaging callbacks: refreshed registration tokens go to MyApplication,
 * and incoming messages are filtered, forwarded and surfaced. A message whose data has no
 * "pushCode" entry is dropped before anything else. Otherwise its data map goes to ACSDK.push with
 * an intent aimed at MainActivity, and codes "1001" and "1002" are also rebroadcast inside the app
 * with the code and invitation code as extras. Unless the "pref_noti" preference turns
 * notifications off, the notification body is resolved from its localization key for logging and
 * the device vibrates for one second.
 */
package com.fenletia.officealive.fcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.cyvirio.ace.ACSDK;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenletia.officealive.MainActivity;
import com.fenletia.officealive.my.MyApplication;

import logging.AppLogger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // Hands each refreshed registration token to the application class; this service keeps no
        // copy of it.
        MyApplication.setFcmToken(token);
    }



    /*****************************************************************************************************************
     * On Receive Message
     *****************************************************************************************************************/

    @Override
    public final void onMessageReceived( RemoteMessage message) {
        super.onMessageReceived( message);

        message.getData().size();

        message.getNotification();

        message.getData().size();

        String data = message.getData().toString();
        if (data == null || data.isEmpty()) return;

        AppLogger.log("PushProto", "setPushProto2");

        // Both values come from the data payload, not the notification part; invitationCode may be
        // null and is passed on unchanged.
        String pushCode = message.getData().get("pushCode");
        String invitationCode = message.getData().get("invitationCode");

        boolean isValid = true;
        if (pushCode == null || pushCode.isEmpty()) {
            AppLogger.log("PushProto", "push code null");
            isValid = false;
        }

        // A missing or empty pushCode ends handling here, so ACSDK never sees the message and no
        // broadcast, vibration or title logging follows.
        if (!isValid) {
            return;
        }

        // The cast assumes the application class is MyApplication; any other Application subclass
        // would throw ClassCastException here.
        MyApplication app = (MyApplication)getApplicationContext();
        // This runs before the preference check below, so ACSDK receives the data even when the
        // user has switched notifications off.
        ACSDK.push(new Intent(app, MainActivity.class), message.getData());

        long ident = System.currentTimeMillis();

        // The earlier guard already returned for a null or empty pushCode, so this block is always
        // entered at this point.
        if (pushCode != null && !pushCode.isEmpty()) {
            boolean isCheckPush = pushCode.equals("1001") || pushCode.equals("1002") ? true : false;

            if (isCheckPush) {
                // Only codes "1001" and "1002" are broadcast; other codes skip this but still
                // reach the vibration below.
                Intent broadcastIntent = new Intent("FENLETIACanvasPushBroadcast");
                broadcastIntent.putExtra("FENLETIACanvasPushBroadcastExtraMsg_pushCode", pushCode);
                broadcastIntent.putExtra("FENLETIACanvasPushBroadcastExtraMsg_invitationCode", invitationCode);
                sendBroadcast(broadcastIntent);
            }

            // The default of true keeps notifications on until false is stored under "key_noti";
            // false returns before the vibration and the final title and body logging.
            SharedPreferences prefsItems = getSharedPreferences("pref_noti", MODE_PRIVATE);
            boolean notiVal = prefsItems.getBoolean("key_noti", true);
            if (!notiVal) return;

            String logMsg = "";

            if (message.getNotification() != null) {
                logMsg =  message.getNotification().getBodyLocalizationKey();



                if (logMsg == null || logMsg.isEmpty()) {
                    logMsg = "Message Notification body key is null";
                }
                else {

                    AppLogger.log(  "MyFirebaseMsgService", "Message Notification body key: " + logMsg);

                        String packageName = getPackageName();

                    String key = logMsg;
                    // The body localization key must name a string resource of this package.
                    // Otherwise getIdentifier returns 0 and the message is logged as null or
                    // empty.
                    int id = getResources().getIdentifier(key, "string", packageName);
                    String[] args = message.getNotification().getBodyLocalizationArgs();
                    if (args == null || args.length <= 0) {
                        AppLogger.log( "MyFirebaseMsgService", "Message Notification body args is null or empty");
                    }
                    else {
                        for (int i = 0; i < args.length; i++)
                            AppLogger.log( "MyFirebaseMsgService", "Message Notification body args[" + i + "]: " + args[i]);
                    }

                    // For example, a key naming a resource "%1$s new items" with args ["3"] gives
                    // "3 new items"; with id 0 the result is null and the fallback text is logged.
                    String message2 = id != 0 ? getString(id, args) : null;
                    if (message2 == null || message2.isEmpty())
                        logMsg = "Message Notification message is null or empty";
                    else
                        logMsg = "Message Notification message:" + message2;
                }
            }
            else
                logMsg = "Message Notification is null";

            AppLogger.log( "MyFirebaseMsgService", logMsg);

            // The vibration follows for every message reaching this point, whether or not the body
            // key resolved to a string.
            AppLogger.log(  "MyFirebaseMsgService", "sendNotification");


            ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
        }

        // Only reached when pushCode is non-empty and notifications are enabled, because the
        // earlier returns skip it.
        if (message.getNotification() != null) {
            AppLogger.log(  "MyFirebaseMsgService", "Message Notification Title: " + message.getNotification().getTitle());

            AppLogger.log(  "MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
        }
    }




}
