package com.d.cipher;

/**
 * The four substitution tables SboxState.sboxRound reads. Their contents are not in the tree, so
 * they stay zero and the round yields a neutral value. Decodes nothing.
 */
public final class BlowfishTables {

    public static final BlowfishTables sbox = new BlowfishTables();

    public final int[][] tables = new int[4][256];
}
