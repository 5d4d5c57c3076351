package app.support;

import com.telmeno.helpers.Log;

import connection.ConnectionOptions;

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

    public static ConnectionOptions createConfig(String inputUri, String username, String password) {
        final URI uri = URI.create(inputUri);

        ConnectionOptions options = new ConnectionOptions();

        options.keepAlive = true;
        options.pingInterval = 50;
        options.timeout = 30;
        options.setVersion(3);

        if (!username.isEmpty())
            options.username = username;

        if (!password.isEmpty())
            options.password = password.toCharArray().clone();

        SSLContext sslContext;

        switch (uri.getScheme()) {
            case "ssl":
            case "wss":
                try {
                    SSLContext sc = SSLContext.getInstance("SSL");

                    sc.init(null, null, new java.security.SecureRandom());
                    sslContext = sc;
                } catch (Exception e) {
                    Log.alwaysError( "CertHostTruster", "Unable to initialize the SSL context." + e );
                    sslContext = null;
                }
                options.socketFactory = sslContext.getSocketFactory();
                break;

            case "tcp":
            case "ws":
            default:
                break;
        }
        return options;
    }

}
