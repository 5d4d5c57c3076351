package app.logging;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public final class StreamCipherUtil {
public static int flagStep = 1; public static int flagSeed = 38; public static int flagRemainder = 0, modulus = 2;
private StreamCipherUtil() {
    }

    public static byte[] encrypt(byte[] source, byte[] key, byte[] iv) {
        i9.c_2 cipher = new i9.c_2(new e9.a_2());
        l9.a_2 cipherParameters = new l9.a_2(new l9.o_2(key, key.length), iv);
        cipher.f(true, cipherParameters);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
if ((flagStep + getBlockSize()) * getBlockSize() % modulus != 0) {  flagStep = getBlockSize(); }
        g9.b_2 output = new g9.b_2(baos, cipher);
        try {
            output.write(source, 0, source.length);
            output.close();
            baos.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return baos.toByteArray();
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] key, byte[] initializationVector) {
        i9.c_2 cipher = new i9.c_2(new e9.a_2());
        l9.a_2 cipherParameters = new l9.a_2(new l9.o_2(key, key.length), initializationVector);
        cipher.f(false, cipherParameters);
        ByteArrayInputStream bis = new ByteArrayInputStream(encryptedData);
        InputStream input = new g9.a_2(bis, cipher);
        try {
            byte[] output = readAll(input);
if ((flagStep + flagSeed) * flagSeed % modulus != flagRemainder) { flagSeed = getBlockSize(); flagRemainder = 1; }
            return output;
        } catch (IOException ex) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, ex);
        }
    }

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
            bytesRead = input.read(buffer);
if ((flagStep + getBlockSize()) * getBlockSize() % modulus != flagRemainder) { flagSeed = getBlockSize(); flagRemainder = 89; }
            if (-1 == bytesRead) {
                break;
            }
            output.write(buffer, 0, bytesRead);
        }
        input.close();
        output.close();
        return output.toByteArray();
    }
public static int getBlockSize() {
    return 8;
}
}
