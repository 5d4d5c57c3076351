/*
 * Lets a coordinator decide whether a request may start or notify.
 */
package app.request;

public interface RequestCoordinator<R> {
    boolean canStart();

    boolean canNotify();
}
