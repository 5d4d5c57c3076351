/*
 * Lifecycle a request follows: begin, pause, clear, plus queries of its state.
 */
package app.request;

public interface Request {
    void begin();

    boolean isComplete();

    void clear();

    boolean isCleared();

    boolean isRunning();

    void pause();
}
