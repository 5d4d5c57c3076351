/*
 * Sets up a key-pair exchange between a local and a peer key material whose types are paired by a
 * group number. One constructor starts from a group and size and creates both materials through
 * KeyMaterialFactory; the other accepts existing materials and derives the group from their types.
 * initialize then picks and seeds a Bouncy Castle generator for the group (RSA for 1 and 2, DSA
 * for 3, EC for 4 and 5), generates a pair, and gives the public half to the local material and
 * the private half to the peer. Both materials must implement KeyParamsProvider for that hand-off.
 */
package app.logging;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

public final class KeyExchangeState{
    /**
     * Receives the public half of the pair in initialize; the peer material receives the private
     * half.
     */
    public KeyMaterial3 localKeyMaterial = null;
    public CipherState peerKeyMaterial = null;
    public SecureRandom secureRandom;
    public AsymmetricCipherKeyPairGenerator keyAgreement;
    /**
     * Set by prepareKeyAgreement, either from the local material's generateKey or from the group's
     * default builder.
     */
    public KeyGenerationParameters keyPairParams;
    public byte groupId;
    public short keySize;

    /**
     * Generates a key pair and hands its halves to the local and peer key materials.
     * @throws CardException
     */
    public final void initialize() throws CardException {
        // prepareKeyAgreement runs before prepareKeyMaterial, so when only a peer material was
        // given, the parameters come from the group's default builder rather than from a newly
        // created local material.
        prepareKeyAgreement();
        prepareKeyMaterial();

        // generateKeyPair relies on the init call made at the end of prepareKeyAgreement.
        AsymmetricCipherKeyPair kp = keyAgreement.generateKeyPair();

        ((KeyParamsProvider)localKeyMaterial).setParams(kp.getPublic());
        ((KeyParamsProvider)peerKeyMaterial).setParams(kp.getPrivate());
    }

    /**
     * An unknown group raises error 3 here through prepareKeyMaterial; group 3 sizes are checked
     * later, in initialize.
     */
    public KeyExchangeState(byte groupId, short keySize) throws CardException {
        secureRandom = new SecureRandom();
        this.groupId = groupId;
        this.keySize = keySize;

        prepareKeyMaterial();
    }

    /**
     * keySize stays 0 in this constructor until prepareKeyMaterial copies the local material's
     * curveId; it stays 0 when only a peer is given.
     */
    public KeyExchangeState(KeyMaterial3 localKeys, CipherState peerKeys) throws CardException {
        secureRandom = new SecureRandom();

        // At least one material is required, and each one given must implement KeyParamsProvider,
        // else error 1.
        if(localKeys == null && peerKeys == null)
            CardException.throwIt((short) 1);

        if(localKeys != null){
            if(!(localKeys instanceof KeyParamsProvider))
                CardException.throwIt((short) 1);
            localKeyMaterial = localKeys;
            setGroupId(localKeyMaterial.getCurveType());
        }

        // When both are given and the peer's type is known, the peer sets the group last; a
        // DhKeyExchange peer of type 8 yields group 3 whatever the local type maps to.
        if(peerKeys != null){
            if(!(peerKeys instanceof KeyParamsProvider))
                CardException.throwIt((short) 1);
            peerKeyMaterial = peerKeys;
            setGroupId(peerKeyMaterial.getCurveType());
        }
    }

    // Maps a key material type to its key group; unknown types leave the group unchanged.
    private void setGroupId(byte keyMaterialId){
        byte groupId = 0;

        switch (keyMaterialId){
            case 4:
            case 5:
                groupId = 1;
                break;
            case 6:
                groupId = 2;
                break;
            // Both DhKeyExchange types, 7 for a public key and 8 for a private one, land in group
            // 3.
            case 7:
            case 8:
                groupId = 3;
                break;
            case 9:
            case 10:
                groupId = 4;
                break;
            case 11:
            case 12:
                groupId = 5;
                break;
            default:
                return;
        }

        this.groupId = groupId;
    }

    private void prepareKeyMaterial(){
        byte localKeyMaterialId = 0, peerKeyMaterialId = 0;
        // Maps the group back to a local and peer type pair. Group 2 reuses local type 4 but pairs
        // it with peer type 6, and an unknown group raises error 3.
        switch (groupId){
            case 1:
                localKeyMaterialId = 4;
                peerKeyMaterialId = 5;
                break;
            case 2:
                localKeyMaterialId = 4;
                peerKeyMaterialId = 6;
                break;
            case 3:
                localKeyMaterialId = 7;
                peerKeyMaterialId = 8;
                break;
            case 4:
                localKeyMaterialId = 9;
                peerKeyMaterialId = 10;
                break;
            case 5:
                localKeyMaterialId = 11;
                peerKeyMaterialId = 12;
                break;
            default:
                CardException.throwIt((short) 3);
        }

        // The local material's curveId fills keySize only when no size was given, so an explicit
        // size wins.
        if(localKeyMaterial != null && keySize == 0)
            keySize = localKeyMaterial.getCurveId();

        // Only missing materials are created, so ones passed to the constructor are kept; the
        // casts require the factory to return the matching type.
        if(localKeyMaterial == null)
            localKeyMaterial = (KeyMaterial3)KeyMaterialFactory.createMaterial(localKeyMaterialId, keySize, false);

        if(peerKeyMaterial == null)
            peerKeyMaterial = (CipherState) KeyMaterialFactory.createMaterial(peerKeyMaterialId, keySize, false);
    }

    private void prepareKeyAgreement(){
        // A present local material supplies the parameters: for DhKeyExchange, either its stored
        // group or its size table. The switch defaults apply only when this leaves keyPairParams
        // null.
        if(localKeyMaterial != null)
            keyPairParams = ((EcKeyExchangeBase)localKeyMaterial).generateKey(secureRandom);

        switch (groupId){
            case 1:
            case 2:
                if(keyPairParams == null)
                    keyPairParams = RsaKeyPair.createGenParams(keySize, secureRandom);
                keyAgreement = new RSAKeyPairGenerator();
                break;
            case 3:
                // Group 3 sizes must run from 512 to 1024 in steps of 64: 768 passes, and 800
                // fails because 800 % 64 is 32.
                if(keySize < 512 ||
                        keySize > 1024 ||
                        keySize % 64 != 0)
                    CardException.throwIt((short) 1);
                if(keyPairParams == null)
                    keyPairParams = DhKeyExchange.createDhParams(keySize, secureRandom);
                keyAgreement = new DSAKeyPairGenerator();
                break;
            case 4:
            case 5:
                if(keyPairParams == null)
                    keyPairParams = EcdhKeyExchange.createKeyGenerator(groupId, keySize, secureRandom);
                keyAgreement = new ECKeyPairGenerator();
                break;
            default:
                CardException.throwIt((short) 3);
        }

        // Initializes the chosen generator with the parameters, preparing it for generateKeyPair
        // in initialize.
        keyAgreement.init(keyPairParams);
    }

    public final KeyMaterial3 getLocalKeyMaterial() {
        return localKeyMaterial;
    }

    public final CipherState getPeerKeyMaterial() {
        return peerKeyMaterial;
    }
}
