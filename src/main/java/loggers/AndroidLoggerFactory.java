package loggers;

/**
 * One entry of the SDK's code table: a numeric code and the message logged for it.
 */
public final class AndroidLoggerFactory {
    public final int code;
    public final String message;

    public AndroidLoggerFactory(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
