package app.collections;

/**
 * Base of WrappedSet; its callers use no member of it.
 */
public class BaseSet {
}
