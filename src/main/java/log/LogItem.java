package log;

/** One row of the log screen: when it was written and its two lines of text. */
public final class LogItem {
    public final String sendTime;
    public final String message1;
    public final String message2;

    public LogItem(String sendTime, String message1, String message2) {
        this.sendTime = sendTime;
        this.message1 = message1;
        this.message2 = message2;
    }
}
