/*
 * Drives the card-layer crypto classes the way a session uses them. Both sides of a key agreement
 * derive one secret, and that secret keys a SecureChannel that wraps and unwraps a 32-byte APDU.
 * CipherEngine and CryptoEngine then sign and check the wrapped bytes, and altering one byte must
 * make the check fail. A second test pins the CardException reason codes for unknown modes,
 * unloaded keys and wrong lengths. A third builds DSA-parameter and RSA keys from Bouncy Castle
 * generated pairs. Every object is set up with initialize, writeKey or an init call before it is
 * used.
 */
package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;
import java.util.Arrays;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.junit.Test;

/** Secure channel of the card layer: ECDH session key, APDU wrap/unwrap, MAC check. */
public class SecureChannelSessionTest {

    /**
     * Builds a freshly generated pair of type 5 and size 256; initialize() must run before either
     * half is read.
     */
    private static KeyExchangeState keyPair() {
        KeyExchangeState pair = new KeyExchangeState((byte) 5, (short) 256);
        pair.initialize();
        return pair;
    }

    /** The shared secret one side derives from its private key and the other side's public point. */
    private static byte[] agree(byte mode, KeyExchangeState own, KeyExchangeState peer) {
        // The cipher is set up with own's getPeerKeyMaterial half, which is the private side,
        // while the peer's getLocalKeyMaterial half supplies the public point.
        SecureChannelCipher agreement = new SecureChannelCipher(mode);
        agreement.initialize(own.getPeerKeyMaterial());
        // The 65-byte buffer holds the peer's encoded point. readData returns the length actually
        // written, and only that many bytes are processed.
        byte[] point = new byte[65];
        short pointLength = ((ChannelEndpoint) peer.getLocalKeyMaterial()).readData(point, (short) 0);
        // The 32-byte buffer has room for the secrets checked here. copyOf trims it to the length
        // process returns, so mode 1 gives 20 bytes and mode 3 gives 32.
        byte[] out = new byte[32];
        short len = agreement.process(point, (short) 0, pointLength, out, (short) 0);
        return Arrays.copyOf(out, len);
    }

    private static SmartCardAdapter aesKey(byte[] secret) {
        // Builds a key of type 15 and 128 bits, loaded from secret starting at offset 0. Both
        // sides call it with the same agreed secret, so their keys match.
        SmartCardAdapter key = new SmartCardAdapter((byte) 15, (short) 128);
        key.writeKey(secret, (short) 0);
        return key;
    }

    private static byte[] run(SecureChannel channel, SmartCardAdapter key, byte direction, byte[] iv, byte[] in) {
        // Sets the key, direction and IV before any data passes. decrypt then transforms in
        // whichever direction was given here: 2 wraps and 1 unwraps in these tests.
        channel.process(key, direction, iv, (short) 0, (short) iv.length);
        // The output has the input's length, so the input must be a length the cipher takes whole;
        // the APDU used here is 32 bytes.
        byte[] out = new byte[in.length];
        channel.decrypt(in, (short) 0, (short) in.length, out, (short) 0);
        return out;
    }

    @Test
    public void sessionKeyFromKeyExchangeWrapsAndMacsApdus() {
        KeyExchangeState phone = keyPair();
        KeyExchangeState reader = keyPair();
        byte[] phoneSecret = agree((byte) 1, phone, reader);
        assertEquals(20, phoneSecret.length);
        // The agreement is symmetric: the reader, using its own private half and the phone's
        // point, reaches the same 20 bytes as the phone.
        assertArrayEquals(phoneSecret, agree((byte) 1, reader, phone));
        assertEquals(32, agree((byte) 3, phone, reader).length);

        SmartCardAdapter readerKey = aesKey(phoneSecret);
        // The phone side keys from its own agreement result. Matching keys rest on the equality
        // asserted above.
        SmartCardAdapter phoneKey = aesKey(agree((byte) 1, reader, phone));
        byte[] iv = new byte[16];
        // Five header bytes padded with zeros to 32, so the plaintext fills whole 16-byte blocks.
        byte[] apdu = Arrays.copyOf(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x07}, 32);
        byte[] wrapped = run(new SecureChannel((byte) 13), readerKey, (byte) 2, iv, apdu);
        assertFalse(Arrays.equals(apdu, wrapped));
        // Unwrapping with the other side's key, direction 1 and the same IV gives back the exact
        // plaintext.
        assertArrayEquals(apdu, run(new SecureChannel((byte) 13), phoneKey, (byte) 1, iv, wrapped));

        // Mode 18 with direction 1 signs; a second engine with direction 2 checks the same 16-byte
        // MAC over all 32 wrapped bytes.
        CipherEngine signer = new CipherEngine((byte) 18);
        signer.initWithParams(readerKey, (byte) 1);
        byte[] mac = new byte[16];
        signer.doFinal(wrapped, (short) 0, (short) wrapped.length, mac, (short) 0);
        CipherEngine checker = new CipherEngine((byte) 18);
        checker.initWithParams(phoneKey, (byte) 2);
        assertTrue(checker.verify(wrapped, (short) 0, (short) 32, mac, (short) 0, (short) 16));
        // Flipping one bit of byte 3 must make the same MAC fail.
        wrapped[3] ^= 1;
        assertFalse(checker.verify(wrapped, (short) 0, (short) 32, mac, (short) 0, (short) 16));
        // the AES MAC also starts from a given 16-byte IV
        signer.initEncrypt(readerKey, (byte) 1, iv, (short) 0, (short) 16);
        signer.doFinal(wrapped, (short) 0, (short) wrapped.length, mac, (short) 0);
        // The checker gets the same IV as the signer; with that, the MAC made after initEncrypt
        // verifies.
        checker.initEncrypt(phoneKey, (byte) 2, iv, (short) 0, (short) 16);
        assertTrue(checker.verify(wrapped, (short) 0, (short) 32, mac, (short) 0, (short) 16));

        // the reader's ECDSA signature over the wrapped APDU checks with its public key, and fails once altered
        CryptoEngine readerSigner = new CryptoEngine((byte) 17);
        // The reader signs with its getPeerKeyMaterial half and the phone verifies with the
        // reader's getLocalKeyMaterial half, which is the split agree also relies on.
        readerSigner.initWithParams(reader.getPeerKeyMaterial(), (byte) 1);
        byte[] signature = new byte[readerSigner.getOutputLength()];
        // The length doFinal returns, not the buffer size from getOutputLength, is what verify is
        // given below.
        short signatureLength = readerSigner.doFinal(wrapped, (short) 0, (short) 32, signature, (short) 0);
        CryptoEngine phoneVerifier = new CryptoEngine((byte) 17);
        phoneVerifier.initWithParams(reader.getLocalKeyMaterial(), (byte) 2);
        assertTrue(phoneVerifier.verify(wrapped, (short) 0, (short) 32, signature, (short) 0, signatureLength));
        wrapped[5] ^= 1;
        assertFalse(phoneVerifier.verify(wrapped, (short) 0, (short) 32, signature, (short) 0, signatureLength));
    }

    /**
     * Runs call and expects a CardException, returning its reason code. If nothing is thrown, or
     * another type is, the test fails.
     */
    private static short reason(Runnable call) {
        return assertThrows(CardException.class, call::run).getReason();
    }

    @Test
    public void refusesUnknownModesMissingKeysAndUnkeyedUse() {
        // Mode 9 is unknown to both cipher classes and is refused with reason 3 at construction.
        assertEquals(3, reason(() -> new SecureChannelCipher((byte) 9)));
        assertEquals(3, reason(() -> new CipherEngine((byte) 9)));
        // A CipherState with curve type 0 and id 0 is refused with reason 1 even though isKeyReady
        // answers true.
        assertEquals(1, reason(() -> new SecureChannelCipher((byte) 1).initialize(new CipherState() {
            public boolean isKeyReady() { return true; }
            public byte getCurveType() { return 0; }
            public short getCurveId() { return 0; }
            public void resetState() { }
        })));
        SmartCardAdapter unloaded = new SmartCardAdapter((byte) 15, (short) 128);
        // A key made but never written is refused with reason 2 when the channel is opened.
        assertEquals(2, reason(() -> new SecureChannel((byte) 13).open(unloaded, (byte) 2)));
        // A channel that was never given a key refuses encrypt with reason 4.
        assertEquals(4, reason(() -> new SecureChannel((byte) 13).encrypt(new byte[16], (short) 0, (short) 16, new byte[16], (short) 0)));
        // DES CBC modes take an 8-byte IV only; DES MACs without padding take whole blocks only
        SmartCardAdapter des = new SmartCardAdapter((byte) 3, (short) 64);
        des.writeKey(new byte[8], (short) 0);
        // A 16-byte IV for mode 1 with a DES key gives reason 1.
        assertEquals(1, reason(() -> new SecureChannel((byte) 1).process(des, (byte) 2, new byte[16], (short) 0, (short) 16)));
        CipherEngine mac = new CipherEngine((byte) 2);
        mac.initWithParams(des, (byte) 1);
        // Five bytes through MAC mode 2 gives reason 5, as the input is not a whole number of
        // blocks.
        assertEquals(5, reason(() -> mac.doFinal(new byte[5], (short) 0, (short) 5, new byte[8], (short) 0)));
    }

    @Test
    public void discreteLogAndRsaKeysFromGeneratedPairs() {
        // A type-7, 1024-bit DhKeyExchange with no key yet. Its generateKey hands back DSA
        // generation parameters, which the Bouncy Castle generator uses to make a real pair.
        DhKeyExchange empty = new DhKeyExchange((byte) 7, (short) 1024);
        assertFalse(empty.isKeyReady());
        DSAKeyPairGenerator generator = new DSAKeyPairGenerator();
        generator.init((DSAKeyGenerationParameters) empty.generateKey(new SecureRandom()));
        DSAKeyParameters publicKey = (DSAKeyParameters) generator.generateKeyPair().getPublic();
        // Wrapping the generated public key reports type 7 and size 1024, keeps the same domain
        // parameters, and reads 128 bytes, which is 1024 bits divided by 8.
        DhKeyExchange loaded = new DhKeyExchange(publicKey);
        assertEquals(7, loaded.getCurveType());
        assertEquals(1024, loaded.getCurveId());
        assertEquals(publicKey.getParameters(), ((DSAKeyParameters) loaded.createParams()).getParameters());
        assertEquals(128, loaded.readKeyLength(new byte[128], (short) 0));
        // The empty exchange has no parameters to give and fails with reason 2; a size of 576 is
        // refused by createDhParams with reason 1.
        assertEquals(2, reason(() -> empty.createParams()));
        assertEquals(1, reason(() -> DhKeyExchange.createDhParams((short) 576, new SecureRandom())));

        KeyExchangeState rsa = new KeyExchangeState((byte) 1, (short) 512);
        rsa.initialize();
        byte[] publicModulus = new byte[64];
        byte[] privateModulus = new byte[64];
        // For RSA of 512 bits, both halves give the same 64-byte value through readPrimeP, which
        // is 512 bits divided by 8.
        assertEquals(64, ((RsaKeyPair) rsa.getLocalKeyMaterial()).readPrimeP(publicModulus, (short) 0));
        ((RsaKeyPair) rsa.getPeerKeyMaterial()).readPrimeP(privateModulus, (short) 0);
        assertArrayEquals(publicModulus, privateModulus);
        assertEquals(3, reason(() -> new KeyExchangeState((byte) 9, (short) 256)));

        // a PKCS#1 signature by the Chinese-remainder private key checks with the public key of its pair
        KeyExchangeState crt = new KeyExchangeState((byte) 2, (short) 512);
        crt.initialize();
        // Mode 10 signs with the Chinese-remainder private half and verifies with the public half
        // of the same pair.
        CryptoEngine signer = new CryptoEngine((byte) 10);
        signer.initWithParams(crt.getPeerKeyMaterial(), (byte) 1);
        byte[] message = {1, 2, 3};
        byte[] signature = new byte[signer.getOutputLength()];
        signer.doFinal(message, (short) 0, (short) 3, signature, (short) 0);
        CryptoEngine verifier = new CryptoEngine((byte) 10);
        verifier.initWithParams(crt.getLocalKeyMaterial(), (byte) 2);
        assertTrue(verifier.verify(message, (short) 0, (short) 3, signature, (short) 0, (short) signature.length));

        // and so does a Chinese-remainder key built from a generated pair's private parameters
        RSAKeyPairGenerator rsaGenerator = new RSAKeyPairGenerator();
        // createGenParams seeds the Bouncy Castle generator. RsaKeyAdapter wraps the generated
        // private key and RsaKeyPair wraps its public key. The signature buffer is reused because
        // the modulus size is the same 512 bits.
        rsaGenerator.init(RsaKeyPair.createGenParams((short) 512, new SecureRandom()));
        AsymmetricCipherKeyPair generated = rsaGenerator.generateKeyPair();
        signer.initWithParams(new RsaKeyAdapter((RSAPrivateCrtKeyParameters) generated.getPrivate()), (byte) 1);
        signer.doFinal(message, (short) 0, (short) 3, signature, (short) 0);
        verifier.initWithParams(new RsaKeyPair((RSAKeyParameters) generated.getPublic()), (byte) 2);
        assertTrue(verifier.verify(message, (short) 0, (short) 3, signature, (short) 0, (short) signature.length));
    }
}
