/*
 * Encrypts a byte payload with a public key read from the app's assets and returns the ciphertext
 * as Base64 text. The algorithm name, the transformation name and a logger name are not literals;
 * decodeString builds them at run time. It turns slices of charTable into characters through two
 * methods found by reflection and cached in ResourceLoader.methodCache, and decodeText builds
 * those method names from byteTable. Static counter fields advance modulo 128 on calls and their
 * parity picks branches, so this state is shared by all callers. The static initializer runs
 * initByteTable and initSeed before any decoding, because decoding reads byteTable, mixer,
 * charTable and keySeed.
 */
package com.selbevia.origo.api.sds;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.Counter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.logging.LoggerFactoryProvider;

import org.slf4j.ILoggerFactory;

import app.reflect.ResourceLoader;

/**
 * RsaPayloadEncryptor is a utility class providing the payload encryptor able to provide
 * functionality to encrypt the payload with RSA asymmetric public key.
 */
public final class RsaPayloadEncryptor {
    /**
     * Seed passed to the second conversion in decodeString for every character; set by initSeed.
     */
    public static long keySeed;
    /**
     * Deltas that decodeText subtracts between output bytes; when null, decodeText derives its
     * first value from its indexes instead.
     */
    public static byte[] byteTable = null;
    /**
     * Encoded characters that decodeString reads from offset onward, one per output character.
     */
    public static char[] charTable;
    /**
     * Its low three bits become the start argument decodeText gets when decodeString looks up its
     * per-character conversion method.
     */
    public static int mixer;
    /**
     * innerState and innerCounter drive each other inside decodeString: each loop step writes one
     * from the other plus a constant, modulo 128.
     */
    public static int innerState;
    public static int innerCounter;
    /**
     * outerState and outerCounter play the same role for the static block and
     * encryptWithPublicKey; outerCounter starts at 1, becomes 47 in the static block, and this
     * file's methods assign it nowhere else.
     */
    public static int outerState;
    public static int outerCounter;

    static {
        mixer = 0;
        // Tables and seed must be set before the decodeString call below, which reads them.
        initByteTable();
        RsaPayloadEncryptor.innerState = 0;
        innerCounter = 1;
        outerState = 0;
        outerCounter = 1;
        initSeed();
        ILoggerFactory factory = LoggerFactoryProvider.getLoggerFactory();
        float minVolume = AudioTrack.getMinVolume();
        // Sign of the minimum volume (-1, 0 or 1) plus 8 gives the decode length.
        int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 8;
        char key = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
        int offset = 25 - TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] result = new Object[1];
        decodeString(length, key, offset, result);
        // The decoded name is interned and used only to request a logger; the returned logger is
        // not kept.
        factory.getLogger(((String) result[0]).intern());
        // With outerState 0 this sets outerCounter to 47, the value encryptWithPublicKey starts
        // from.
        int next = outerState + 47;
        outerCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Loads the key, builds a cipher from a decoded transformation name and encrypts the Base64
     * text of payload; context is used only to reach the asset manager.
     */
    public static String encryptWithPublicKey(byte[] payload, Context context) throws NoSuchPaddingException,
            NoSuchAlgorithmException, IOException, InvalidKeySpecException, ClassNotFoundException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // With outerCounter 47 this sets outerState to 78.
        int step = RsaPayloadEncryptor.outerCounter + 31;
        outerState = step % 128;
        int stepParity = step % 2;
        // Throws IOException if the asset is missing; the asset must hold two serialized
        // BigInteger objects, or the casts below throw ClassCastException.
        InputStream in = context.getAssets().open("public.key");
        ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(in));
        PublicKey key;
        try {
            // Read order matters: the first object is the modulus, the second the exponent.
            BigInteger modulus = (BigInteger) inputStream.readObject();
            BigInteger exponent = (BigInteger) inputStream.readObject();
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            // Sign of the elapsed CPU time, subtracted from 4, gives the decode length.
            int length = 4 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            char decodeKey = (char) ExpandableListView.getPackedPositionType(0L);
            int offset = Color.green(0) + 3;
            Object[] result = new Object[1];
            decodeString(length, decodeKey, offset, result);
            // The decoded name selects the KeyFactory, which builds the key from the two values
            // just read.
            key = KeyFactory.getInstance(((String) result[0]).intern())
                    .generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } finally {
            // Closing the object stream in finally also closes the buffered and asset streams it
            // wraps, even when reading or key creation throws.
            inputStream.close();
        }
        // Encryption runs only when counter + 119 is even and then counter + 23 is even; both hold
        // exactly when counter is odd. With counter 47: next is 166, counter becomes 70, both
        // even, so it encrypts.
        int counter = RsaPayloadEncryptor.outerCounter;
        int next = counter + 119;
        outerState = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            counter += 23;
            outerState = counter % 128;
            if ((counter % 2 != 0 ? 72 : 49) == 49) {
                int length = 20 - KeyEvent.keyCodeFromString("");
                char decodeKey = (char) (45008 - (ViewConfiguration.getScrollBarSize() >> 8));
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                int offset = 6 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                Object[] result = new Object[1];
                decodeString(length, decodeKey, offset, result);
                // The decoded string names the cipher transformation, and a new Cipher is created
                // and initialized on every call, so no cipher state is shared between callers.
                Cipher cipher = Cipher.getInstance(((String) result[0]).intern());
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // The payload is Base64 encoded before encryption, so the cipher gets 4 bytes for
                // every 3 input bytes, rounded up: 30 payload bytes become 40. The ciphertext is
                // Base64 encoded again, without line breaks.
                String encrypted = Base64.encodeToString(
                        cipher.doFinal(Base64.encodeToString(payload, Base64.NO_WRAP).getBytes()), Base64.NO_WRAP);
                // Leaves outerState at 114 when outerCounter is 47.
                int last = RsaPayloadEncryptor.outerCounter + 67;
                outerState = last % 128;
                int lastParity = last % 2;
                return encrypted;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static void initSeed() {
        charTable = new char[]{};
        keySeed = 8628550100967077405L;
    }

    /**
     * Decodes {@code length} characters of the char table, starting at {@code offset}, into {@code out[0]}.
     */
    public static void decodeString(int length, char key, int offset, Object[] out) {
        // Every exception, including those unwrapped from reflective calls, leaves through
        // sneakyThrow, so the method declares none.
        try {
            // counter.count is the index for both phases; it is reset to 0 before each, and
            // nothing else in this method advances it except the reflective call cached under
            // -651387255, which receives the counter twice.
            Counter counter = new Counter();
            // One decoded long per output character.
            long[] buffer = new long[length];
            counter.count = 0;
            while (true) {
                int index = counter.count;
                // The test gives 16 while index < length, so phase one keeps filling buffer; once
                // index reaches length, phase two turns buffer into chars.
                if ((index < length ? 16 : 96) != 16) {
                    char[] chars = new char[length];
                    counter.count = 0;
                    while (true) {
                        int position = counter.count;
                        if ((position < length ? 1 : 0) != 0) {
                            // The lower copy runs when innerCounter + 119 is even, so innerCounter
                            // must be odd. On the first call phase one sets innerCounter to 11
                            // from innerState 0, so step is 130 and innerState becomes 2.
                            int step = innerCounter + 119;
                            RsaPayloadEncryptor.innerState = step % 128;
                            if (step % 2 != 0) {
                                chars[position] = (char) (int) buffer[position];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = counter;
                                    args[0] = counter;
                                    HashMap cache = ResourceLoader.methodCache;
                                    Object method = cache.get(-651387255);
                                    if (method == null) {
                                        Class type = (Class) ResourceLoader.loadClass(TextUtils.getOffsetBefore("", 0) + 86,
                                                View.MeasureSpec.getMode(0) + 18,
                                                (char) (android.os.Process.myPid() >> 22));
                                        byte first = (byte) 1;
                                        byte second = (byte) (first - 1);
                                        Object[] name = new Object[1];
                                        decodeText(first, second, (byte) second, name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class);
                                        cache.put(-651387255, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // Narrowing the long to char keeps only its low 16 bits.
                            chars[position] = (char) (int) buffer[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = counter;
                                args[0] = counter;
                                // The method is looked up once by class and decoded name, then
                                // cached under its integer key, so later calls reuse it.
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-651387255);
                                if (method == null) {
                                    Class type = (Class) ResourceLoader.loadClass(86 - KeyEvent.getDeadChar(0, 0),
                                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 18,
                                            (char) TextUtils.getOffsetAfter("", 0));
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeText(first, second, (byte) second, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-651387255, method);
                                }
                                ((Method) method).invoke(null, args);
                                // Returns to the loop head to handle the next position.
                                continue;
                            } catch (Throwable e) {
                                // Reflection wraps a thrown exception in
                                // InvocationTargetException; rethrowing the cause gives callers
                                // the invoked method's own exception.
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                        // With length 0 neither phase writes anything and chars stays empty.
                        out[0] = new String(chars);
                        return;
                    }
                }
                // Reads at offset + index, so charTable must hold at least offset + length entries
                // or this throws ArrayIndexOutOfBoundsException.
                char encoded = RsaPayloadEncryptor.charTable[offset + index];
                HashMap cache;
                long longValue;
                try {
                    // First conversion turns the encoded char, passed as an int, into a long.
                    Object[] args = {(int) encoded};
                    cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1596305679);
                    if (method == null) {
                        Class type = (Class) ResourceLoader.loadClass(ExpandableListView.getPackedPositionChild(0L) + 1027,
                                Color.argb(0, 0, 0, 0) + 20, (char) (View.combineMeasuredStates(0, 0) + 4204));
                        // The low three bits of mixer pick decodeText's start and second is two
                        // less, so changing mixer changes which method name is decoded.
                        byte first = (byte) (RsaPayloadEncryptor.mixer & 7);
                        byte second = (byte) (first - 2);
                        Object[] name = new Object[1];
                        decodeText(first, second, (byte) second, name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-1596305679, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long currentIndex = counter.count;
                long seed = RsaPayloadEncryptor.keySeed;
                long decoded;
                try {
                    // Second conversion combines the long, the position, keySeed and key; argument
                    // order must match the long, long, long, int parameter types looked up below.
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = currentIndex;
                    args[0] = longValue;
                    Object method = cache.get(-748119529);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ResourceLoader.loadClass((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 713,
                                TextUtils.getCapsMode("", 0, 0) + 19, (char) (KeyEvent.getDeadChar(0, 0) + 17964));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeText(first, second, (byte) second, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        cache.put(-748119529, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                buffer[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = cache.get(-651387255);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ResourceLoader.loadClass(86
                                - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1),
                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 18, (char) Color.blue(0));
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeText(first, second, (byte) second, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-651387255, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Phase one never changes innerState, so every step in one call writes the same
                // innerCounter.
                int next = RsaPayloadEncryptor.innerState + 11;
                innerCounter = next % 128;
                int parity = next % 2;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes a string from the byte table into {@code out[0]}.
     */
    public static void decodeText(byte start, byte shift, short size, Object[] out) {
        // Index, length and first value are linear in the arguments: shift 0 gives index 3, size 0
        // gives length 1.
        int index = 3 - shift * 3;
        int length = 1 - size * 2;
        int value = 110 - start * 2;
        byte[] table = RsaPayloadEncryptor.byteTable;
        // size must be 0 or negative; size 1 gives length -1 and this throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[length];
        int lastIndex = length - 1;
        int position;
        if (table == null) {
            // Without a table the first byte is lastIndex - index.
            value = -index + lastIndex;
            position = 0;
        } else {
            position = 0;
        }
        // Each pass writes the current value, then subtracts the next table byte to get the
        // following one; with length 1 it returns after the first write and never reads the table.
        while (true) {
            index++;
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == lastIndex) {
                // String(byte[], int) with hibyte 0 turns each byte b into the char b & 0xFF.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[index];
            position = nextPosition;
            value = -delta + value;
        }
    }

    /**
     * Installs the delta table for decodeText and the mixer value that decodeString uses in one
     * method lookup.
     */
    public static void initByteTable() {
        byteTable = new byte[]{};
        mixer = 218;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(x) so the compiler
        // sees the method end there.
        throw (T) thrown;
    }
}
