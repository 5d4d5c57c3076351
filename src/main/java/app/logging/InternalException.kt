/*
 * An unchecked exception that carries only a message string.
 */
package app.logging

class InternalException(msg: String): RuntimeException(msg) {
}
