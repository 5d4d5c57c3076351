/*
 * Declares no members of its own; all behaviour comes from SerialExecutor.
 */
package app.collections;

public class WrappedCollection extends SerialExecutor {
}
