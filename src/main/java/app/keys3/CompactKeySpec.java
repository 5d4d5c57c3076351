/*
 * Bundles a size, two short matrices and a short vector as a KeySpec; the constructor stores the
 * array references without copying them.
 */
package app.keys3;

import java.security.spec.KeySpec;

public final class CompactKeySpec implements KeySpec {
    public int size;
    public short[][] matrixA;
    public short[][] matrixB;
    public short[] vector;

    public CompactKeySpec(int size, short[][] matrixA, short[][] matrixB, short[] vector) {
        this.size = size;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.vector = vector;
    }
}
