/*
 * Generic interface with three type parameters that declares no methods.
 */
package app.transform;

public interface Transformer3<T1, T2, R> {
}
