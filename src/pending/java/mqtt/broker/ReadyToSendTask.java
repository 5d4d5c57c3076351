package mqtt.broker;

import com.telmeno.helpers.Log;

import errors.ConnectorException;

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
            broker.client.publish(topic, payload);
        } catch (ConnectorException e) {
            Log.alwaysError("MqttBroker", "MqttReadyToSend >> "+e.getMessage());
            e.printStackTrace();
        }
    }
}
