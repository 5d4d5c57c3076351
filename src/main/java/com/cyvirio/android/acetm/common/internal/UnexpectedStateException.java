/*
 * Package-private unchecked exception that adds no fields or behaviour to IllegalStateException.
 */
package com.cyvirio.android.acetm.common.internal;

final class UnexpectedStateException extends IllegalStateException {
}
