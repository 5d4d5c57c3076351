package app.logging;

/** A running looper thread as its creator holds it: work is posted to it and it is told to quit. */
public interface LooperHandle {
    void post(Runnable task);

    void postQuit();
}
