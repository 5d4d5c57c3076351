/*
 * Holds four int fields plus two static helpers for the Blowfish-style F function and for
 * reversing word order.
 */
package com.d.cipher;

public final class SboxState {
    public int    left;
    public int    right;
    public int    rounds;
    public int    index;
    /**
     * Splits the word into four bytes, high byte first, and combines the lookups from
     * BlowfishTables.sbox as ((S0 + S1) ^ S2) + S3, with int overflow wrapping.
     */
    public static int sboxRound(int i) {
        BlowfishTables boxes = BlowfishTables.sbox;
        int i2 = (i >>> 24) & 255;
        return ((((boxes.tables[0][i2] + boxes.tables[1][(i >>> 16) & 255]) ^ boxes.tables[2][(i >>> 8) & 255]) + boxes.tables[3][i & 255]));
    }

    /**
     * Swaps in place from both ends; the middle element of an odd-length array stays put.
     */
    public static void reverseWords(int[] words) {
        for (int i = 0; i < words.length / 2; i++) {
            int i2 = words[i];
            words[i] = words[(words.length - i) - 1];
            words[(words.length - i) - 1] = i2;
        }
    }

}
