/*
 * Defines the exception raised for secure element failures, handing a fixed internal error code,
 * an optional cause, an optional status word and a description to ApiException. The class also
 * resolves and calls a thirteen-argument static method by reflection. The declaring class comes
 * from ResourceLoader.loadClass, and decodeInto rebuilds the method name from ENCODED_BYTES. The
 * resolved Method is kept in ResourceLoader.methodCache under a fixed key, so only the first call
 * pays for the lookup. Exceptions from the target are unwrapped to their cause and rethrown
 * unchecked.
 */
package com.assaabloy.mobilekeys.api.secureelement;

import android.os.SystemClock;
import android.text.TextUtils;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.apdu.StatusWord;

import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SecureElementException extends ApiException {
    private static final byte[] ENCODED_BYTES = {};
    private static final int DECODE_KEY = 209;

    /**
     * Delegates with neither a cause nor a status word.
     */
    public SecureElementException(String description) {
        this(description, null, null);
    }

    public SecureElementException(String description, StatusWord errorCode) {
        this(description, null, errorCode);
    }

    public SecureElementException(String description, Throwable cause) {
        this(description, cause, null);
    }

    /**
     * Every public constructor ends here, so every instance carries
     * InternalErrorCode.SECURE_ELEMENT_ERROR; either the cause or the status word may be null.
     */
    private SecureElementException(String description, Throwable cause, StatusWord errorCode) {
        super(InternalErrorCode.SECURE_ELEMENT_ERROR, cause, errorCode, description);
    }

    // Builds a string from a start value and the running differences stored in ENCODED_BYTES
    private static void decodeInto(short start, short length, byte offset, Object[] out) {
        // Output length is 4 * length + 1 and reading starts at data[3 * offset + 4]; for example,
        // length 2 gives size 9, so eight differences are read after the start value.
        int value = 69 - start * 3;
        int index = offset * 3 + 4;
        int size = length * 4 + 1;
        byte[] data = ENCODED_BYTES;
        byte[] chars = new byte[size];
        int pos;
        if (data == null) {
            value += -index;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            // The byte is written before the next difference is subtracted, so the first output
            // byte is the start value itself and each later byte is the previous one minus
            // data[index].
            chars[pos] = (byte) value;
            if (next == size) {
                // The hibyte constructor sets the high byte of every char to 0, so each byte maps
                // to a char from 0 to 255 with no charset involved.
                out[0] = new String(chars, 0);
                return;
            }
            value += -data[index];
            index++;
            pos = next;
        }
    }

    // Looks up (and caches) a method by its decoded name and invokes it with the given arguments
    public static int invokeCached(Object obj2, Object obj3, int param2, Object param3, Object param4, int param5,
            Object param6, Object param7, int param8, Object param9, Object param10, int param11, Object param12) {
        try {
            try {
                // Arguments are packed in declaration order so that args[i] lines up with types[i]
                // below.
                Object[] args = new Object[13];
                args[12] = param12;
                args[11] = param11;
                args[10] = param10;
                args[9] = param9;
                args[8] = param8;
                args[7] = param7;
                args[6] = param6;
                args[5] = param5;
                args[4] = param4;
                args[3] = param3;
                args[2] = param2;
                args[1] = obj3;
                args[0] = obj2;
                HashMap cache = ResourceLoader.methodCache;
                // On a cache hit the class loading and the name decoding are skipped entirely.
                Object method = cache.get(-64870448);
                if (method == null) {
                    // An empty string has no '0', so indexOf gives -1 and classId is 1006. Thread
                    // CPU time is never negative, so the second argument is 20 and the third is
                    // character 0.
                    int classId = TextUtils.indexOf("", '0', 0, 0) + 1007;
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    Class cls = (Class) ResourceLoader.loadClass(classId,
                            21 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                            (char) TextUtils.getOffsetAfter("", 0));
                    byte zero = (byte) 0;
                    byte zero2 = (byte) zero;
                    Object[] nameOut = new Object[1];
                    decodeInto(zero, zero2, (byte) zero2, nameOut);
                    String name = (String) nameOut[0];
                    // These types must match the target's parameter list exactly, or getMethod
                    // fails; getMethod also finds only public methods.
                    Class[] types = new Class[13];
                    types[0] = Object.class;
                    types[1] = Object.class;
                    Class<Integer> intType = int.class;
                    types[2] = intType;
                    types[3] = Object.class;
                    types[4] = Object.class;
                    types[5] = intType;
                    types[6] = Object.class;
                    types[7] = Object.class;
                    types[8] = intType;
                    types[9] = Object.class;
                    types[10] = Object.class;
                    types[11] = intType;
                    types[12] = Object.class;
                    method = cls.getMethod(name, types);
                    cache.put(-64870448, method);
                }
                // A null receiver means the target is static; its Integer result is unboxed on
                // return.
                return (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Method.invoke wraps whatever the target throws in InvocationTargetException;
                // rethrowing the cause surfaces the original exception, while lookup errors with
                // no cause are thrown unchanged.
                Throwable unwrap = e.getCause();
                if (unwrap != null) {
                    throw unwrap;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked exceptions leave a method that declares none; writing throw
            // keeps the compiler satisfied that the method ends here.
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // T is erased, so the cast does nothing at run time and the throwable is thrown with its
        // own type.
        throw (T) x;
    }
}
