/*
 * Small inline guards and helpers: each check hands failure to a caller-supplied lambda typed
 * Nothing, so code after a failed check does not run. The null-aware guards narrow a nullable
 * input to its non-null type. digestAll streams byte arrays into a DigestState and hex-encodes the
 * result.
 */
package app.logging

import com.assaabloy.mobilekeys.common.tools.HexUtils
import digest.DigestState

// A Boolean must be true; any other value must be an instance of T.
internal inline fun <reified T> castOrThrow(
    value: T,
    onFail: () -> Nothing
): T {
    if (value is Boolean) {
        if (!value)
            onFail()
        return value as T
    }
    if (value !is T)
        onFail()
    return value
}


internal inline fun <T> requireMatchOr(
    value: T?,
    ok: (T) -> Boolean = { true },
    fail: () -> Nothing
): T {
    // The null test runs first, so ok only ever sees a non-null value; the default ok accepts
    // every non-null value.
    if (value == null || !ok(value)) fail()
    return value
}


internal inline fun <T> T?.requireOr(
    ok: (T) -> Boolean = { true },
    fail: () -> Nothing
): T {
    if (this == null || !ok(this)) fail()
    return this
}


// Feeds every item's bytes into the digest and encodes the 32-byte result.
fun <T> digestAll(
    seq: Iterable<T>,
    bytes: (T) -> ByteArray
): String {

    // A new state for each call keeps separate digests apart.
    val ds = DigestState()

    for (item in seq) {
        val b = bytes(item)
        // Items are fed in iteration order, so reordering them changes the hex result; an empty
        // iterable still reaches finish.
        ds.update(b, 0, b.size)
    }

    val out = ByteArray(32)
    ds.finish(0, out)
    return HexUtils.toHex(out)
}

internal inline fun <reified T : Any> typeNameOf(): String =
    T::class.java.simpleName

/**
 * This uses the runtime class, while typeNameOf uses the type argument: for a String held in an
 * Any, this gives "String" and typeNameOf<Any>() gives "Object".
 */
fun Any.simpleNameOf(): String =
    this::class.java.simpleName


internal inline fun <T, U : T> ifNotEqual(
    value: T,
    expected: U,
    action: (T) -> Unit
) {

    if (value != expected)
        action(value)
}

internal inline fun <T, U : T> ifEqual(
    value: T,
    expected: U,
    action: (U) -> Unit
) {

    if (value == expected)
        // The cast to U is not checked at runtime; action gets value itself, not expected.
        @Suppress("UNCHECKED_CAST")
        action(value as U)
}


internal inline fun ensureTrue(
    condition: () -> Boolean,
    fail: () -> Nothing
): Boolean {

    if (!condition())
        fail()
    return true
}


internal inline fun ensure(
    condition: Boolean,
    fail: () -> Nothing
): Boolean {

    if (!condition)
        fail()
    // condition is true here, so this returns true, like ensureTrue.
    return condition
}

internal inline fun <T, U> requirePairOr(
    first: T?,
    second: U?,
    pattern: (T, U) -> Boolean = { _, _ -> true },
    fail: () -> Nothing
): Pair<T, U> {

    // The nulls are checked before pattern runs, so pattern gets only non-null arguments.
    if (first == null || second == null || !pattern(first, second))
        fail()
    return first to second
}

internal fun isNullOrEmpty(
    sequence: CharSequence?
): Boolean =
    sequence == null || sequence.length == 0

internal fun <T> singletonIterable(value: T): Iterable<T> =
    listOf(value)

internal inline fun <T> isIn(
    value: T,
    vararg options: T
): Boolean =
    value in options


internal inline fun <T> useClosable(
    crossinline block: (CloseableRegistry) -> T
): T =
    CloseableRegistry().use { reg -> block(reg) }


// Calls action for each value the provider returns, until it returns null.
internal inline fun <T : Any> forEachSequence(
    crossinline seqProvider: () -> T?,
    action: (T) -> Unit
) {

    // The provider is called once per step, and the loop ends at its first null; a provider that
    // never returns null never ends.
    val seq = generateSequence { seqProvider() }
    for (x in seq)
        action(x)
}

internal fun isNull(value: Any?): Boolean = value == null

internal fun isNotNull(value: Any?): Boolean = value != null
