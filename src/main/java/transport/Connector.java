/*
 * Declares the MQTT connection source: connect returns a Paho token for a URI with options and
 * transport, connections returns a Set, and close takes a URI.
 */
package transport;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.net.URI;
import java.util.Set;

public interface Connector {
    IMqttToken connect(final URI uri, final MqttConnectOptions options, final String transport) throws MqttException;
    Set connections();
    void close(URI uri);
}
