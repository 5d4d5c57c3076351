package app.policy;

/**
 * An interface for users to indicate parameters
 */
public interface ItemParams extends ContextProvider {

    /**
     * Event name
     */
    String getEventName();
}
