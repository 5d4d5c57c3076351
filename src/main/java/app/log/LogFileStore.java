package app.log;

/** Counters that LastModifiedComparator steps on each comparison; they do not change its result. */
public final class LogFileStore {
    public static int opaqueCounter;
    public static int opaqueState;

    private LogFileStore() {
    }
}
