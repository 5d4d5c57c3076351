/*
 * Wraps a Paho MqttAsyncClient behind the SDK broker interface. Public requests (connect,
 * disconnect, send) become messages on a static Handler, so connecting, disconnecting, publishing
 * and reconnecting are carried out one at a time on that handler's thread, through synchronized
 * methods that create or tear down the client. Blocking network calls are pushed onto AsyncTask's
 * executor. Paho callbacks re-enter the same queue: lost and completed connections become messages
 * that notify the IMqttCallback, while delivery completions feed interval statistics that are
 * logged in batches. setCallback must be called before Paho events arrive, and requests made while
 * handler is null are dropped.
 */
package mqtt.broker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.support.TrustAllConnectionFactory;


import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.IMqttBroker;
import com.telmeno.naosdk.api.IMqttCallback;

import decoder.PayloadDecoder;


import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import output.TextOutput;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public final class MqttBroker extends IMqttBroker {

    /**
     * Holds the broker weakly, so a queued message does not keep it alive; a null message or a
     * collected broker is ignored. Each case maps one message id to one broker action, and any
     * exception is caught and logged so the handler keeps processing later messages.
     */
    public static final class MessageHandler extends Handler {
        public WeakReference<MqttBroker> brokerRef;

        public MessageHandler(MqttBroker broker) {
            brokerRef = new WeakReference<>(broker);
        }

        @Override
        public final void handleMessage(Message msg) {
            MqttBroker broker = brokerRef.get();
            if (msg != null && broker != null) {
                try {
                    MqttAsyncClient currentClient = broker.client;
                    String logMQTTClientId = currentClient != null ? currentClient.toString() : "null";
                    Bundle data = msg.getData();
                    switch (msg.what) {
                        case MSG_CONNECT: {
                            Log.restricted(TAG, "MqttBrokerCollectorHandler: MSG_CONNECT - client: (" + logMQTTClientId + ")");
                            // Bundle keys match the ones written by connect.
                            broker.connectClient(data.getString("URL"), data.getString("USER"), data.getString("PWD"));
                        }
                        break;
                        case MSG_DISCONNECT: {
                            Log.restricted(TAG, "MqttBrokerCollectorHandler: MSG_DISCONNECT (" + logMQTTClientId + ")");
                            broker.disconnectClient();
                        }
                        break;
                        case MSG_CONNECTION_COMPLETE: {
                            Log.logDebugLine(broker.context, "MqttBrokerMqttBrokerCollectorHandler: MSG_CONNECTION_COMPLETE - connectComplete (" + logMQTTClientId + ") / (" + data.getString("CALLBACK") + ")");
                            // Takes the broker's lock, so the notification cannot interleave with
                            // connectClient, disconnectClient or publishPayload.
                            synchronized (broker) {
                                MqttAsyncClient clientNow = broker.client;
                                if (clientNow != null) {
                                    clientNow.isConnected();
                                }

                                broker.callback.onConnectionChanged(MQTT_CONNECTION_CHANGED_EVENT);
                            }
                        }
                        break;
                        case MSG_CONNECTION_LOST: {
                            // Flushes and clears the delivery intervals before the disconnection
                            // is reported.
                            broker.logDeliveryStats("MqttBrokerCollectorHandler: MSG_CONNECTION_LOST (" + logMQTTClientId + ")");
                            synchronized (broker) {
                                broker.callback.onConnectionChanged(MQTT_DISCONNECTION_CHANGED_EVENT);
                            }
                        }
                        break;
                        case MSG_SEND: {
                            Log.restricted(TAG,"MqttBrokerCollectorHandler: MSG_READY_TO_SEND (" + logMQTTClientId + ")");
                            // Bundle keys match the ones written by send.
                            broker.publishPayload(msg.getData().getString("TOPIC"), msg.getData().getByteArray("MSG"));
                        }
                        break;
                        case MSG_RECONNECT: {
                            Log.restricted(TAG, "MqttBrokerCollectorHandler: MSG_RECONNECT - client: (" + logMQTTClientId + ")");
                            broker.reconnect();
                        }
                        break;
                        default:
                            Log.alwaysError(TAG, "MqttBrokerCollectorHandler: Unexpected message! (" + logMQTTClientId + ")");
                            break;
                    }
                } catch(Exception e) {
                    Log.alwaysError(TAG, "MqttBrokerCollectorHandler: error: "+e.getMessage());
                }
            }
        }
    }

    private static final String TAG = "MqttBroker";
    public MqttAsyncClient client = null;
    public Context context;
    public IMqttCallback callback;
    /**
     * Paho calls these on its own threads. Connection changes are forwarded as handler messages,
     * while arrived messages and delivery completions go straight to callback.
     */
    public final MqttCallbackExtended clientListener = new MqttCallbackExtended() {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // The payload bytes are decoded as UTF-8 text before being passed on.
            callback.onMessageArrived(new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
        }

        @Override
        public void connectionLost(Throwable cause) {
            try {
                // connectClient also calls this on a failed connect, so a failed attempt reports
                // the same event as a dropped connection.
                if (handler != null) {
                    Message message = new Message();
                    message.what = MSG_CONNECTION_LOST;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                Log.alwaysError(TAG, "MQttConnect >> connectionLost: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            try {
                if (handler != null) {
                    // Drops any connect request still queued, since the client has just connected.
                    handler.removeMessages(MSG_CONNECT);
                    Message message = new Message();
                    message.what = MSG_CONNECTION_COMPLETE;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            callback.onConnectionChanged(MQTT_DELIVERY_COMPLETE_CHANGED_EVENT);
            Log.restricted(TAG,"deliveryComplete");
            synchronized (MqttBroker.this) {
                // The first completion only seeds lastDeliveryTime; each later one records the gap
                // in ms, e.g. completions at 1000 and 1500 record 500. A gap over
                // WARNING_DELIVERY_LIMIT, such as 130000 ms, logs and clears the list. Otherwise
                // the list is logged and cleared once it holds more than maxDeliveryCount entries,
                // i.e. at the 61st interval.
                long currentDeliveryTime = System.currentTimeMillis();
                if (lastDeliveryTime == 0) {
                    lastDeliveryTime = currentDeliveryTime;
                } else {
                    deliveryIntervals.add((int) (currentDeliveryTime - lastDeliveryTime));
                }
                if (lastDeliveryTime != 0 && (currentDeliveryTime > (lastDeliveryTime + WARNING_DELIVERY_LIMIT))) {
                    logDeliveryStats("No Mqtt delivery completed since " + (currentDeliveryTime - lastDeliveryTime) + "ms");
                } else if (deliveryIntervals.size() > maxDeliveryCount) {
                    logDeliveryStats("More than " + maxDeliveryCount + " Mqtt delivery completed");
                }
                lastDeliveryTime = currentDeliveryTime;
            }
        }
    };

    /**
     * Formats the recorded intervals as " >> [500,700,]" with a trailing comma, or adds nothing
     * when the list is empty. It logs them under TAG plus the given label, then empties the list
     * so each batch is reported once. It uses the same lock as deliveryComplete.
     */
    public final synchronized void logDeliveryStats(String tag) {
        String intervals = "";
        if (deliveryIntervals.size() > 0) {
            intervals += " >> [";
            for (Integer i : deliveryIntervals) {
                intervals += i + ",";
            }
            intervals += "]";
        }
        Log.logDebugLine(context,TAG+tag + " [MQTT][STATUS] with (" + deliveryIntervals.size() + " meas)" + intervals);
        deliveryIntervals.clear();
    }

    /**
     * Zero means no delivery has been seen since start or since the last disconnectClient.
     */
    public long lastDeliveryTime = 0;
    /**
     * Only appears in the connect log line; the post-increment there numbers the first attempt 0.
     */
    public int connectAttempts = 0;
    public ArrayList<Integer> deliveryIntervals = new ArrayList<>();
    public int maxDeliveryCount = 60;

    private static final int MSG_SEND = 1;
    private static final int MSG_CONNECT = 2;
    private static final int MSG_DISCONNECT = 3;
    private static final int MSG_CONNECTION_COMPLETE = 4;
    private static final int MSG_CONNECTION_LOST = 5;
    private static final int MSG_RECONNECT = 6;
    public static final String MQTT_CONNECTION_CHANGED_EVENT = "connectionComplete";
    public static final String MQTT_DELIVERY_COMPLETE_CHANGED_EVENT = "deliveryComplete";
    public static final String MQTT_DISCONNECTION_CHANGED_EVENT = "connectionLost";

    /**
     * Two minutes, 120000 ms.
     */
    public static final long WARNING_DELIVERY_LIMIT = 2 * 60 * 1000;

    /**
     * Runs on the handler thread. It only logs when url is null or empty, or when the current
     * client is connected. Otherwise it closes any previous client, builds a new one with a random
     * UUID client id and in-memory persistence, registers clientListener, and starts the connect
     * on the AsyncTask executor so the handler thread is not blocked. The outcome comes back
     * through connectComplete or connectionLost.
     */
    public final synchronized void connectClient(String url, String userName, String password) {
        if (url != null && !url.isEmpty() && !isConnected("")) {
            try {
                Log.restricted(TAG, "connect >> " + url  + " - "+ userName + "/****");
                String id = UUID.randomUUID().toString();
                if (client != null) {
                    try {
                        // A failed close is only logged; the replacement client is created
                        // regardless.
                        client.close();
                    } catch (MqttException e) {
                        Log.alwaysError(TAG, "MQttConnect >> close: " + e.getMessage());
                    }
                }
                client = new MqttAsyncClient(url, id, new MemoryPersistence());
                // the listener is registered on the client and on its callback dispatcher
                client.setCallback(clientListener);
                Log.logDebugLine(context, "MqttBrokerconnect request attempt " + (connectAttempts++) + " >> with id: " + id);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both a synchronous MqttException and the asynchronous onFailure are
                            // routed to connectionLost, so the callback sees a disconnection event
                            // either way; onSuccess only logs, because connectComplete reports the
                            // connection.
                            client.connect(TrustAllConnectionFactory.createConfig(url, userName, password), null, new IMqttActionListener() {
                                @Override
                                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                    Log.alwaysError(TAG, "connect >> IMqttActionListener: onFailure");
                                    clientListener.connectionLost(exception);

                                }

                                @Override
                                public void onSuccess(IMqttToken asyncActionToken) {
                                    Log.restricted(TAG, "connect >> IMqttActionListener: onSuccess");
                                }
                            });
                        } catch (MqttException e) {
                            Log.alwaysError("MqttBroker", e.getMessage());
                            e.printStackTrace();
                            clientListener.connectionLost(e);
                        }
                    }
                });
            } catch (Exception e) {
                Log.alwaysError(TAG, "MQttConnect >> " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.logDebugLine(context, "MqttBroker connect request >> client connected: " + isConnected("") + ", for url: "+ url);
        }
    }

    /**
     * Returns at once when not connected. The payload is decoded to text only for the log line;
     * the raw bytes are published on a background task through ReadyToSendTask. An IOException
     * while decoding is thrown before the task is queued, so it also prevents the publish.
     */
    public final synchronized void publishPayload(String topic, byte[] payload) {
        try {
            if (!isConnected("")) return;
            // decode the payload to text for the log line
            MqttMessage message = new MqttMessage();
            ByteArrayInputStream is = new ByteArrayInputStream(payload);
            PayloadDecoder dmm = new PayloadDecoder(message, is);
            TextOutput stringWriter = new TextOutput();
            dmm.decodeTo(stringWriter);
            Log.restricted(TAG, "send to topic : " + topic + " >> " + stringWriter.text.toString());
            if (client != null) {
                AsyncTask.execute(new ReadyToSendTask(this, topic, payload));
            }
        } catch(IOException e) {
            e.printStackTrace();
            Log.logDebugLine(context, "MqttBroker MqttReadyToSend >> exc: "+e.getMessage());
        }
    }


    /**
     * Static, so every MqttBroker instance posts into the same queue; each request method checks
     * it for null first.
     */
    public static MessageHandler handler;

    @Override
    public final void connect(String url, String userName, String password) {
        Log.restricted(TAG, "connect >> handler nonNull: " + (handler != null) +
                ", hasConnect: "+(handler != null && handler.hasMessages(MSG_CONNECT)) + ", for url: " + url);
        if (handler != null && !handler.hasMessages(MSG_CONNECT)) {
            Message message = new Message();
            message.what = MSG_CONNECT;
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("USER", userName);
            bundle.putString("PWD", password);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Clears every pending message of any kind (the null token matches all), flushes the
     * statistics and disconnects on a background thread. Resetting lastDeliveryTime makes the next
     * delivery seed a fresh interval. The client object is kept and is closed by the next
     * connectClient.
     */
    public final synchronized void disconnectClient() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            logDeliveryStats("disconnect called");
            deliveryIntervals.clear();
            if (client != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.disconnect();
                        } catch (MqttException e) {
                            Log.alwaysError(TAG, "MqttDisconnect >> "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
            lastDeliveryTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void disconnect(String url) {
        Log.alwaysWarn(TAG, "disconnect");
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT);
            handler.removeMessages(MSG_SEND);

            if (!handler.hasMessages(MSG_DISCONNECT)) {
                handler.sendEmptyMessage(MSG_DISCONNECT);
            }
        }
    }
    /**
     * Asks Paho to reconnect the existing client; this does nothing when no client has been
     * created, and errors are only logged.
     */
    public final synchronized void reconnect() {
        try {
            Log.logDebugLine(context, "MqttBrokerreconnect request >> at: " + System.currentTimeMillis());
            if (client != null) {
                client.reconnect();
            }
        } catch (Exception e) {
            Log.alwaysError(TAG, "MqttReconnect >> " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final boolean send(String url, String topic, byte[] payload) {
        // Queues the topic and payload unless a disconnect is pending. The returned value does not
        // depend on whether the message was queued or published.
        if (handler != null && !handler.hasMessages(MSG_DISCONNECT)) {
            Message message = new Message();
            message.what = MSG_SEND;
            Bundle bundle = new Bundle();
            bundle.putString("TOPIC", topic);
            bundle.putByteArray("MSG", payload);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        return false;
    }

    @Override
    public final boolean isConnected(String url) {
        // The url argument is ignored; the result reflects only the current client.
        return (client != null) && client.isConnected();
    }

    @Override
    public final void setCallback(IMqttCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void subsrcibe(String url, String topic) {
        try {
            Log.logDebugLine(context, "MqttBroker subsrcibe >> " + topic);
            if (client != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.subscribe(topic, 0);
                        } catch (MqttException e) {
                            Log.alwaysError(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void unsubsrcibe(String url, String topic) {
        try {
            Log.logDebugLine(context, "MqttBroker unsubsrcibe >> " + topic);
            if (client != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.unsubscribe(topic);
                        } catch (MqttException e) {
                            Log.alwaysError(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
