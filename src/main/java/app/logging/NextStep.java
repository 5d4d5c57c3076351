package app.logging;

/** What follows a retried task once it is done or has run out of retries. */
public interface NextStep {
    void proceed();
}
