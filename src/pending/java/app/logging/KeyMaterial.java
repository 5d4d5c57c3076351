package app.logging;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import util.ByteArrays;

public class KeyMaterial {

    private static final short keyLength = 32;
    public static int guardA;
    public static int guardB;
    public static int guardModulus;
    public static int guardRemainder;

    public static final KeyMaterial primaryKey;
    public static final KeyMaterial secondaryKey;
    private final byte[] material;
    private static final byte[] combinedKey;
    private static final byte[] prefixBytes;
    private static final short sizeLimit = 8000;
    public static final KeyMaterial tertiaryKey;
    private static final byte[] derivedSeed;

    static {
        guardA = 18;
        guardB = 1;
        guardModulus = 2;
        KeyMaterial tmpPrimaryKey = new KeyMaterial(
            HexUtils.toBytes(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (char)(u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756b7),
                    (char)(u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699786),
                    (char)(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d249)
                )
            )
        );
        if ((guardB + guardA) * guardA % guardModulus != 0) {
            guardA = 23;
            guardB = 42;
        }
        primaryKey = tmpPrimaryKey;

        secondaryKey = new KeyMaterial(HexUtils.toBytes(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
                (char)(u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756e9),
                (char)(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d24e)
            )
        ));
        tertiaryKey = new KeyMaterial(HexUtils.toBytes(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
                (char)(u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x75610),
                (char)(u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756b4),
                (char)(u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699733)
            )
        ));
        prefixBytes = HexUtils.toBytes(
        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
                (char)(u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c6997b3),
                (char)(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d242)
            )
        );
        byte[] sizeBytes = ByteUtils.shortToByteArray(sizeLimit);
        byte[] suffixBytes = HexUtils.toBytes(
        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
                (char)(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d2a1),
                (char)(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d225),
                (char)(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee3)
            )
        );

        // Concatenates prefix, size and suffix; a missing part is left out.
        if (prefixBytes == null) {
            combinedKey = ByteArrays.concat(sizeBytes, suffixBytes);
        } else if (sizeBytes == null) {
            combinedKey = ByteArrays.concat(prefixBytes, suffixBytes);
        } else if (suffixBytes == null) {
            combinedKey = ByteArrays.concat(prefixBytes, sizeBytes);
        } else {
            byte[] result = new byte[prefixBytes.length + sizeBytes.length + suffixBytes.length];
            System.arraycopy(prefixBytes, 0, result, 0, prefixBytes.length);
            int offset = prefixBytes.length + 0;
            System.arraycopy(sizeBytes, 0, result, offset, sizeBytes.length);
            offset += sizeBytes.length;
            System.arraycopy(suffixBytes, 0, result, offset, suffixBytes.length);
            combinedKey = result;
        }

        derivedSeed = ByteArrays.concat(
                HexUtils.toBytes(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (char)(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185e93),
                        (char)(u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756e1),
                        (char)(u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699730)
                    )
                ), ByteUtils.shortToByteArray(keyLength)
        );
    }

    public KeyMaterial(byte[] material) {
        this.material = ArrayUtils.copy(material);
    }

    public static int computeGuard() {
        int baseValue = 85;
        return baseValue;
    }

    public static KeyMaterial getTertiaryKey() {
        KeyMaterial result = tertiaryKey;
        int guardOne = 0;
        if ((guardB + guardA) * guardA % guardModulus != guardOne) {
            guardA = 17;
            guardB = computeGuard();
        }
        return result;
    }

    public byte[] deriveKey(boolean variant) {
        if (variant) {
            byte[] result = combinedKey;
            if ((guardB + guardA) * guardA % guardModulus != guardRemainder) {
                guardA = 13;
                guardRemainder = computeGuard();
            }
            return result;
        }
        return ByteArrays.concat(prefixBytes, getMaterial());
    }

    public byte[] getDerivedSeed() {
        byte[] result = ArrayUtils.copy(derivedSeed);
        if ((guardB + guardA) * guardA % guardModulus != guardRemainder) {
            guardA = 48;
            guardRemainder = 20;
        }
        return result;
    }

    public byte[] getMaterial() {
        return ArrayUtils.copy(material);
    }
}
