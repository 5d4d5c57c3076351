package transport;

import errors.ConnectorException;

import java.net.URI;
import java.util.Set;

import options.ConnectionOptions;

import responses.ConnectionResponse;

/**
 * Opens, lists and closes transport connections, each identified by its URI.
 */
public interface Connector {
    ConnectionResponse connect(final URI uri, final ConnectionOptions options, final String transport) throws ConnectorException;
    Set connections();
    void close(URI uri);
}
