/*
 * Drains an input stream into an MQTT message payload, then appends that payload, read as UTF-8,
 * to a TextOutput's text. The stream is consumed by the first call, so a second call sets an empty
 * payload and appends nothing.
 */
package decoder;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import output.TextOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an MQTT payload from a stream into a message and renders it as text.
 */
public final class PayloadDecoder {
    public final MqttMessage message;
    public final InputStream in;

    public PayloadDecoder(MqttMessage message, InputStream in) {
        this.message = message;
        this.in = in;
    }

    public void decodeTo(TextOutput out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // InputStream.read answers -1 at the end of the stream; 0 comes only for an empty buffer,
        // which this 1024-byte buffer never is.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        message.setPayload(bytes.toByteArray());
        out.text.append(new String(message.getPayload(), StandardCharsets.UTF_8));
    }
}
