/*
 * Encrypts and decrypts byte arrays with Bouncy Castle AES in CBC mode with PKCS7 padding,
 * streaming data through cipher streams into in-memory buffers, and hands out bytes from
 * SecureRandom. The caller owns the key and IV and must give decrypt the same pair used to
 * encrypt. IOExceptions from the streams become ApiException with a storage encryption or
 * decryption error code.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class StreamCipherUtil {
public static int flagStep = 1; public static int flagSeed = 38; public static int flagRemainder = 0, modulus = 2;
private StreamCipherUtil() {
    }

    /**
     * The key must be 16, 24 or 32 bytes and the iv 16 bytes, or cipher init throws. Output is
     * padded up to the next multiple of 16: a 20-byte source yields 32 bytes, and a 16-byte source
     * also yields 32, because a full padding block is added.
     */
    public static byte[] encrypt(byte[] source, byte[] key, byte[] iv) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        ParametersWithIV cipherParameters = new ParametersWithIV(new KeyParameter(key, 0, key.length), iv);
        cipher.init(true, cipherParameters);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
if ((flagStep + getBlockSize()) * getBlockSize() % modulus != 0) {  flagStep = getBlockSize(); }
        CipherOutputStream output = new CipherOutputStream(baos, cipher);
        try {
            output.write(source, 0, source.length);
            // Closing the cipher stream writes the final padded block, so returning before this
            // would drop the last block.
            output.close();
            baos.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return baos.toByteArray();
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] key, byte[] initializationVector) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        ParametersWithIV cipherParameters = new ParametersWithIV(new KeyParameter(key, 0, key.length), initializationVector);
        cipher.init(false, cipherParameters);
        ByteArrayInputStream bis = new ByteArrayInputStream(encryptedData);
        InputStream input = new CipherInputStream(bis, cipher);
        try {
            // A padding mismatch at the end of the stream, usual with a wrong key or IV or altered
            // data, comes out as an IOException here and becomes DATA_STORAGE_DECRYPTION_FAILED.
            byte[] output = readAll(input);
if ((flagStep + flagSeed) * flagSeed % modulus != flagRemainder) { flagSeed = getBlockSize(); flagRemainder = 1; }
            return output;
        } catch (IOException ex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, ex);
        }
    }

    /**
     * A fresh SecureRandom is made on each call; a size of 0 gives an empty array, and a negative
     * size throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        SecureRandom random = new SecureRandom();
if ((flagStep + getBlockSize()) * getBlockSize() % modulus != flagRemainder) { flagSeed = getBlockSize(); flagRemainder = getBlockSize(); }
        random.nextBytes(data);
        return data;
    }

    /**
     * Read the input stream, copying bytes to a byte[].
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        int bytesRead;
        while (true) {
            // Reads up to 16 bytes at a time and copies only the bytesRead bytes, so short reads
            // lose nothing; -1 marks the end of the stream.
            bytesRead = input.read(buffer);
if ((flagStep + getBlockSize()) * getBlockSize() % modulus != flagRemainder) { flagSeed = getBlockSize(); flagRemainder = 89; }
            if (-1 == bytesRead) {
                break;
            }
            output.write(buffer, 0, bytesRead);
        }
        // Closing the cipher stream also closes the wrapped source, while closing a
        // ByteArrayOutputStream has no effect, so toByteArray still works.
        input.close();
        output.close();
        return output.toByteArray();
    }
public static int getBlockSize() {
    return 8;
}
}
