/*
 * Copies byte arrays so that callers can change the copy without touching the source, and a null
 * array stays null.
 */
package com.assaabloy.mobilekeys.common.tools;

/** Array copies for the SDK's defensive copies of key material. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        // Each inner array is cloned rather than shared, and a null inner entry stays null in the
        // result.
        byte[][] result = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            result[i] = copy(arrays[i]);
        }
        return result;
    }
}
