package com.telmeno.naosdk.api;

/**
 * MQTT connections the engine publishes and subscribes through, one per broker URL.
 */
public abstract class IMqttBroker {
    public abstract void connect(String url, String userName, String password);

    public abstract void disconnect(String url);

    public abstract boolean send(String url, String topic, byte[] payload);

    public abstract boolean isConnected(String url);

    public abstract void setCallback(IMqttCallback callback);

    public abstract void subsrcibe(String url, String topic);

    public abstract void unsubsrcibe(String url, String topic);
}
