/*
 * Declares no members of its own; all behaviour comes from BaseSet.
 */
package app.collections;

public class WrappedSet extends BaseSet {
}
