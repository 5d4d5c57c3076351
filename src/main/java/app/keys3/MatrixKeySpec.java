/*
 * Bundles two short matrices with their vectors, an int index array and Bouncy Castle Rainbow
 * layers as a KeySpec. The constructor stores each reference as passed, so later changes to those
 * arrays show through.
 */
package app.keys3;

import org.bouncycastle.pqc.crypto.rainbow.Layer;

import java.security.spec.KeySpec;

public final class MatrixKeySpec implements KeySpec {
    public short[][] matrixA ;
    public short[] vectorA;
    public short[][] matrixB;
    public short[] vectorB;
    public int[] indices;
    public Layer[] parts;

    public MatrixKeySpec(short[][] matrixA, short[] vectorA, short[][] matrixB, short[] vectorB, int[] indices, Layer[] parts) {
        super();
        this.matrixA = matrixA;
        this.vectorA = vectorA;
        this.matrixB = matrixB;
        this.vectorB = vectorB;
        this.indices = indices;
        this.parts = parts;
    }
}
