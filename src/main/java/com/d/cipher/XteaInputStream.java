/*
 * Decrypts its source in 8-byte blocks using TEA-style rounds run backwards, with four key words
 * that the constructor derives from two key ints and a variant value. In mode 3, each decrypted
 * block is XORed with the previous ciphertext block, as in cipher block chaining. Every read path
 * calls fillBlock, which keeps one byte of look-ahead to find the last block and strip its
 * padding. Mark and reset are not supported.
 */
package com.d.cipher;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class XteaInputStream extends FilterInputStream
{
    
    public byte[] block        = new byte[8];
    private final int blockSize = 8;
    // chaining value XORed into the decrypted block in mode 3
    public byte[] iv           = new byte[8];
    // copy of the current ciphertext block, becomes the next chaining value
    public byte[] ivSave       = new byte[8];
    public int keyDerived;
    public int keyLow;
    public int keyMulti;
    public int keyXor;
    public int mode;
    /**
     * Integer.MAX_VALUE means no look-ahead has been read yet; otherwise this holds the byte after
     * the current block, or -1 at end.
     */
    public int pendingByte = Integer.MAX_VALUE;
    /**
     * Starting at blockSize marks the block as consumed, so the first read fills it.
     */
    public int readPos     = this.blockSize;
    public int rounds;
    public int blockEnd    = this.blockSize;

    /**
     * (sqrt(5) - 1) * 2^15 is about 40503.5; narrowing goes through int 40503 to short, so DELTA
     * is -25033.
     */
    public static final short DELTA;
    static {
        double d   = Math.sqrt(5.0) - 1.0;
        DELTA = (short)(d * Math.pow(2.0, 15.0));
    }
    
    public final void fillBlock() throws IOException {
        if (this.pendingByte == Integer.MAX_VALUE)
            this.pendingByte = this.in.read();
        // The look-ahead byte becomes the block's first byte; the loop tolerates short reads, and
        // an incomplete final block raises IllegalStateException.
        if (this.readPos == this.blockSize) {
            byte[] buf = this.block;
            int i = this.pendingByte;
            buf[0] = (byte)i;
            if (i < 0)
                throw new IllegalStateException("unexpected block size");
            int total = 1;
            do {
                int len = this.in.read(this.block, total, this.blockSize - total);
                if (len <= 0)
                        break;
                total += len;
                } while (total < this.blockSize);
                if (total < this.blockSize)
                    throw new IllegalStateException("unexpected block size");
                // The ciphertext is saved before decryption overwrites the block, so it can become
                // the next chaining value.
                if (this.mode == 3) {
                    byte[] data = this.block;
                    System.arraycopy(data, 0, this.ivSave, 0, data.length);
                }
                // Packs the bytes big-endian into two words.
                int v0 = (this.block[0] << 24 & 0xFFFFFF00) + (this.block[1] << 16 & 0xFF0000) + (this.block[2] << 8 & 0xFF00) + (this.block[3] & 0xFF);
                int v1 = (this.block[4] << 24 & 0xFFFFFF00) + (this.block[5] << 16 & 0xFF0000) + (this.block[6] << 8 & 0xFF00) + (this.block[7] & 0xFF);
                int v2;
                for (v2 = 0; v2 < this.rounds; v2++) {
                    // Round v2 uses (rounds - v2) * DELTA, so the sums count down; e.g. 5 rounds
                    // use 5, 4, 3, 2, then 1 times DELTA.
                    int sum = (this.rounds - v2) * DELTA;
                    // Addition binds tighter than XOR, so this is (sum + v0) ^ ((v0 << 4) +
                    // keyXor) ^ ((v0 >>> 5) + keyDerived).
                    v1 -= sum + v0 ^ (v0 << 4) + this.keyXor ^ (v0 >>> 5) + this.keyDerived;
                    v0 -= (v1 << 4) + this.keyLow ^ sum + v1 ^ (v1 >>> 5) + this.keyMulti;
                }
                byte[] out = this.block;
                out[0] = (byte)(v0 >> 24);
                out[1] = (byte)(v0 >> 16);
                out[2] = (byte)(v0 >> 8);
                out[3] = (byte)v0;
                out[4] = (byte)(v1 >> 24);
                out[5] = (byte)(v1 >> 16);
                out[6] = (byte)(v1 >> 8);
                out[7] = (byte)v1;
                // After the XOR, the saved ciphertext of this block becomes the chaining value for
                // the next one.
                if (this.mode == 3) {
                    for (byte b = 0; b < 8; b++) {
                        v2 = this.block[b] ^ this.iv[b];
                        this.block[b] = (byte)v2;
                    } 
                    byte[] data = this.iv;
                    out = this.ivSave;
                    System.arraycopy(out, 0, data, 0, out.length);
                } 
                int i1 = this.in.read();
                this.pendingByte = i1;
                this.readPos = 0;
                // At end of source the last decrypted byte is the pad count: a final byte of 3
                // leaves 5 readable bytes.
                this.blockEnd = (i1 < 0) ? (this.blockSize - (this.block[this.blockSize - 1] & 0xFF)) : this.blockSize;
        }
    }

    public XteaInputStream(InputStream in, int[] key, int variant, int roundCount, int mode) throws IOException {
        super(new BufferedInputStream(in, 4096));
        long i;
        // Clamped to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 5), 16);
        this.mode = mode;
        if (mode == 3)
            System.arraycopy(null, 0, this.iv, 0, this.blockSize);
        // key must hold at least two ints; they form a 64-bit value with key[0] as the high half.
        // For variant 0, keyLow and keyXor are its low and high halves, keyMulti is the high half
        // of DELTA * (value >> 3), and keyDerived is the low 32 bits of (value >> 3) + DELTA.
        if (variant == 0) {
            i = (key[0] & 0xFFFFFFFFL) << 32L | (key[1] & 0xFFFFFFFFL);
            this.keyLow = (int)i;
            this.keyMulti = (int)(DELTA * (i >> 3L) >> 32L);
            this.keyXor = (int)(i >> 32L);
            i = (int)((i >> 3L) + DELTA);
        } else {
            // For any other variant, keyMulti and keyXor mix the variant with keyLow, and
            // keyDerived is key[0].
            long l = (key[0] & 0xFFFFFFFFL) << 32L | (key[1] & 0xFFFFFFFFL);
            this.keyLow = (int)l;
            this.keyMulti = variant * this.keyLow;
            this.keyXor = variant ^ this.keyLow;
            i = l >> 32L;
        }
        this.keyDerived = (int)i;
    }
    
    /**
     * Counts only the bytes left in the current decrypted block, and may block while filling it.
     */
    public final int available() throws IOException
    {
        this.fillBlock();
        return (this.blockEnd - this.readPos);
    }

    public final boolean markSupported()
    {
        return false;
    }

    public final int read() throws IOException
    {
        this.fillBlock();
        if (this.readPos >= this.blockEnd)
            return -1;
        
        return (this.block[this.readPos++] & 0xFF);
    }

    /**
     * Returns -1 only when nothing was copied; otherwise it returns the bytes copied, e.g. offset
     * 0, len 10, ending at i = 6 gives 6.
     */
    public final int read(byte[] buf, int offset, int len) throws IOException
    {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            this.fillBlock();
            if (this.readPos >= this.blockEnd) {
                if (i == offset)
                    return -1;
                
                return (len - (end - i));
            } 
            buf[i] = this.block[this.readPos++];
        }
        return len;
    }

    /**
     * Decrypts and discards byte by byte, so chaining state still advances; returns fewer than n
     * at end of stream.
     */
    public final long skip(long n) throws IOException
    {
        long i;
        for (i = 0L; i < n; i++) {
            int j = read();
            if (j == -1)
                break; 
        }
        return i;
    }

}
