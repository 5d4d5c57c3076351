/*
 * Publishes one payload at QoS 0, not retained, on whichever client broker.client holds when the
 * task runs rather than when it was queued; an MqttException is only logged.
 */
package mqtt.broker;

import com.telmeno.helpers.Log;

import org.eclipse.paho.client.mqttv3.MqttException;

public final class ReadyToSendTask implements Runnable {
    public final MqttBroker broker;
    public final String topic;
    public final byte[] payload;
    public ReadyToSendTask(MqttBroker broker, String topic, byte[] payload) {
        this.broker = broker;
        this.topic = topic;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            broker.client.publish(topic, payload, 0, false);
        } catch (MqttException e) {
            Log.alwaysError("MqttBroker", "MqttReadyToSend >> "+e.getMessage());
            e.printStackTrace();
        }
    }
}
