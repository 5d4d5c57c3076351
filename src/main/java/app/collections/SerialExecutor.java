package app.collections;

/**
 * Base of WrappedCollection; its callers use no member of it.
 */
public class SerialExecutor {
}
