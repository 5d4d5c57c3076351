package app.connector;

/**
 * A failure identified by its code.
 */
public class ConnectorException extends Exception {
    public final int code;

    public ConnectorException(int code) {
        super("code " + code);
        this.code = code;
    }
}
