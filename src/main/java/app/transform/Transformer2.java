/*
 * Generic interface with two type parameters that declares no methods.
 */
package app.transform;

public interface Transformer2<T, R> {
}
