/*
 * Builds Paho MQTT connection options from a broker URI and optional credentials. A TLS socket
 * factory is added only for the ssl and wss schemes.
 */
package app.support;

import com.telmeno.helpers.Log;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.net.URI;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class TrustAllConnectionFactory {
    public static final class TrustAllManager implements TrustManager, X509TrustManager {
        public void checkClientTrusted(X509Certificate[] cert, String authType) { }
        public void checkServerTrusted(X509Certificate[] cert, String authType) { }
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * username and password must not be null. Empty strings leave them unset.
     */
    public static MqttConnectOptions createConfig(String inputUri, String username, String password) {
        final URI uri = URI.create(inputUri);

        MqttConnectOptions options = new MqttConnectOptions();

        // Paho takes both values in seconds.
        options.setKeepAliveInterval(50);
        options.setConnectionTimeout(30);
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);

        if (!username.isEmpty())
            options.setUserName(username);

        if (!password.isEmpty())
            options.setPassword(password.toCharArray().clone());

        SSLContext sslContext;

        // A URI without a scheme returns null here, and switching on a null String throws
        // NullPointerException.
        switch (uri.getScheme()) {
            case "ssl":
            case "wss":
                try {
                    SSLContext sc = SSLContext.getInstance("SSL");

                    // Null key and trust managers make JSSE use the default managers of the
                    // installed providers.
                    sc.init(null, null, new java.security.SecureRandom());
                    sslContext = sc;
                } catch (Exception e) {
                    Log.alwaysError( "CertHostTruster", "Unable to initialize the SSL context." + e );
                    sslContext = null;
                }
                options.setSocketFactory(sslContext.getSocketFactory());
                break;

            case "tcp":
            case "ws":
            // tcp, ws and unknown schemes leave Paho's default socket factory in place.
            default:
                break;
        }
        return options;
    }

}
