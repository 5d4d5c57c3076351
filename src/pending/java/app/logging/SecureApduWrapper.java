/*
 * Extends SecureElementBase so that encode, decode and process go through an ApduCipher until a
 * header has been loaded. initialize must run first: it invokes a method found by reflection,
 * stores the cipher, copies any chunks into the element, and, if the bundle has a header, copies
 * it and sets initialized. After that, all three overrides delegate to the superclass. The static
 * check fields are shared by every instance and are rewritten by several methods.
 */
package app.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;

public class SecureApduWrapper extends SecureElementBase {
    public static int checkModulus;
    public static int checkMultiplier;
    public static int checkOffsetA;
    public static int checkOffsetB;
    private static final Logger logger;
    /**
     * Set by initialize. encode and decode dereference it on the uninitialized path, so calling
     * them before initialize fails with a NullPointerException.
     */
    private ApduCipher cipher;
    /**
     * Becomes true only once initialize has copied a header; while it is false, the cipher paths
     * run.
     */
    private boolean initialized = false;

    static {
        checkMultiplier = 2;
        checkModulus = 1;
        checkOffsetA = 37;
        // (37 + 1) * 37 % 2 is 1406 % 2 = 0, which equals the default checkOffsetB of 0, so this
        // block is skipped during class setup.
        if ((checkOffsetA + checkModulus) * checkOffsetA % checkMultiplier != checkOffsetB) {
            checkOffsetA = 57;
            checkOffsetB = 59;
        }
        try {
            logger = LoggerFactoryKt.loggerFor(SecureApduWrapper.class);
        } catch (Exception e) {
            throw e;
        }
    }

    public SecureApduWrapper(short s) {
        super(s);
    }

    public static void decodeCommand(byte[] bArr, short s, byte b) {
        // The constructor argument is read at offset bArr[s] + s + 4, and decodeInto then gets
        // bArr[s] bytes starting just after s. For s = 0 and bArr[0] = 5, the read is at 9 and the
        // data runs from 1 with length 5.
        SecureApduWrapper secureApduWrapper = new SecureApduWrapper(ApduBytes.readLength(bArr, (short) (bArr[s] + s + 4)));
        if ((checkOffsetA + checkModulus) * checkOffsetA % checkMultiplier != checkOffsetB) {
            checkOffsetA = 71;
            checkOffsetB = 74;
        }
        secureApduWrapper.decodeInto(bArr, (short) (s + 1), bArr[s]);
    }

    public static int getCheckOffset() {
        return 58;
    }

    @Override
    public void encode(short s, short s2, short s3) {
        if (this.initialized) {
            super.encode(s, s2, s3);
        } else {
            // s3 bytes are copied from the element at (s, s2) into a temporary buffer and
            // encrypted. The plaintext buffer is then zeroed, and the ciphertext is passed to
            // writeOut with the same s, s2 and s3.
            byte[] bArr = new byte[s3];
            int i = checkOffsetA;
            // (a + 1) * a is a product of consecutive integers and so is even; while
            // checkMultiplier is 2 the remainder is 0 and this block is skipped.
            if ((checkModulus + i) * i % checkMultiplier != 0) {
                checkOffsetA = getCheckOffset();
                checkOffsetB = getCheckOffset();
            }
            readInto(s, s2, bArr, (short) 0, s3);
            byte[] encrypt = this.cipher.encrypt(bArr);
            Arrays.fill(bArr, (byte) 0);
            writeOut(encrypt, (short) 0, s, s2, s3);
        }
    }

    public void initialize(ChunkBundle chunkBundle, ApduCipher apduCipher) {
        try {
            Method method = Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d29c), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d2d0), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699736)))
                    .getMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c6997b0), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c69979a), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d248)));
            try {
                // An exception thrown inside the invoked method is unwrapped, so the outer catch
                // rethrows the original cause.
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            this.cipher = apduCipher;
            // The first chunk is copied in at offset 0, each further one at the next free offset.
            if (chunkBundle.hasChunks()) {
                byte[][] chunks = chunkBundle.getChunks();
                byte[] bArr = chunks[0];
                copyIn(bArr, (short) 0, (short) 0, (short) 0, (short) bArr.length);
                int length = chunks.length;
                for (int i = 1; i < length; i++) {
                    if ((getCheckOffset() + checkModulus) * getCheckOffset() % checkMultiplier != checkOffsetB) {
                        checkOffsetA = 43;
                        checkOffsetB = getCheckOffset();
                    }
                    copyIn(chunks[i], (short) 0, nextOffset(), (short) 0, (short) chunks[i].length);
                    setOffset((short) 0, nextOffset());
                }
            }
            if (chunkBundle.hasHeader()) {
                copyHeader(chunkBundle.getHeader(), (short) 0);
                // Without a header, initialized stays false, so later encode, decode and process
                // calls use the cipher.
                this.initialized = true;
            }
        } catch (Throwable th) {
            // Failures from reflection, chunk copying or header copying all leave here unwrapped;
            // by then the cipher may already have been stored.
            throw rethrow(th);
        }
    }

    @Override
    public short decode(short s, short s2, byte[] data, short s3, short s4) {
        try {
            if (this.initialized) {
                return super.decode(s, s2, data, s3, s4);
            }
            // s4 bytes are read from (s, s2) and decrypted, and every decrypted byte is copied
            // into data starting at s3. data must have room for the full decrypted length, or the
            // copy throws.
            byte[] bArr = new byte[s4];
            try {
                readInto(s, s2, bArr, (short) 0, s4);
                byte[] decrypt = this.cipher.decrypt(bArr);
                int length = decrypt.length + 0;
                int i = checkOffsetA;
                if ((checkModulus + i) * i % checkMultiplier != checkOffsetB) {
                    checkOffsetA = getCheckOffset();
                    checkOffsetB = 45;
                }
                for (int i2 = 0; i2 < length; i2++) {
                    data[s3 + i2] = decrypt[i2];
                }
                // The decrypted array is zeroed after use. The result is s3 + s4, based on the
                // input length, so s3 = 10 and s4 = 16 give 26 whatever size decryption produced.
                Arrays.fill(decrypt, (byte) 0);
                return (short) (s3 + s4);
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public void process(short s, short s2, short s3, byte[] bytes, short s4) {
        if (this.initialized) {
            super.process(s, s2, s3, bytes, s4);
            return;
        }
        // Uninitialized processing only encrypts s3 bytes at (s, s2) through encode; bytes and s4
        // play no part on this path.
        encode(s, s2, s3);
        int i = checkOffsetA;
        if ((checkModulus + i) * i % checkMultiplier != checkOffsetB) {
            checkOffsetA = 38;
            checkOffsetB = getCheckOffset();
        }
    }

    // Throws any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
