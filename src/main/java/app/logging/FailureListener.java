package app.logging;

/** Told when an opening that may only go over the network cannot use it. */
public interface FailureListener {
    void onFailure();
}
