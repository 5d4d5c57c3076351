/*
 * Decrypts its source in fixed blocks of 4 to 8 bytes, XORing each block with bytes of a keystream
 * word. The word comes from two four-word seed arrays that step like a combined linear
 * congruential generator, and the last block's padding is stripped. Every read path calls
 * fillBlock, which keeps one byte of look-ahead so it can tell when the current block is the last
 * one. The seeds come from SeedGenerator, with the constructor's arguments mixed by XOR. Mark and
 * reset are not supported.
 */
package com.d.cipher;

import seed.SeedGenerator;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CombinedLcgInputStream extends FilterInputStream
{
    public byte[]                   block;
    public int                      blockLen;
    public int                      blockPos;
    public final int                blockSize;
    /**
     * Integer.MAX_VALUE means no look-ahead has been read yet; otherwise this holds the byte after
     * the current block, or -1 at end of source.
     */
    public int                      nextByte          = Integer.MAX_VALUE;
    public long[]                   seedA             = new long[4];
    public long[]                   seedB             = new long[4];
    /**
     * Selects which seed words the next block uses; it cycles through 0 to 3, one step per block.
     */
    public short                    step;

    public final void fillBlock() throws IOException {
        // Only the first call reads the initial look-ahead byte.
        if (this.nextByte == Integer.MAX_VALUE)
            this.nextByte = this.in.read();
            // A block is refilled only after the previous one has been fully consumed.
            if (this.blockPos == this.blockSize) {
                byte[] buf = this.block;
                int i = this.nextByte;
                // The look-ahead byte becomes the block's first byte; a negative value means the
                // source had no further block.
                buf[0] = (byte)i;
                if (i < 0)
                    throw new IllegalStateException("unexpected block size");
                int total = 1;
                // Loops because read may return fewer bytes than asked; a short final block raises
                // IllegalStateException, so the ciphertext length must be a multiple of blockSize.
                do {
                   int len = this.in.read(this.block, total, this.blockSize - total);
                   if (len <= 0)
                       break;
                    total += len;
                } while (total < this.blockSize);
                if (total < this.blockSize)
                    throw new IllegalStateException("unexpected block size");
                long i1 = this.seedA[this.step % 4];
                long i2 = this.seedB[(this.step + 2) % 4];
                // The new word is (seedA[step] * 2147483085 + seedB[(step + 2) % 4]) mod
                // 2147483647. It is stored in slot (step + 3) % 4, and seedB there gets that
                // slot's quotient as a carry; for example, step 0 reads seedA[0] and seedB[2] and
                // writes slot 3.
                long i3 = i1 * 2147483085L + i2;
                int i4 = 2147483647;
                i3 %= i4;
                int i5 = (this.step + 3) % 4;
                long i6 = (this.seedA[i5] * 2147483085L + i2) / i4;
                this.seedB[i5] = i6;
                this.seedA[i5] = i3;
                int i7;
                for (i7 = 0; i7 < this.blockSize; i7++) {
                    byte[] data = this.block;
                    i6 = data[i7];
                    long l2 = this.seedA[this.step];
                    // Shift binds tighter than &, so byte i7 is XORed with bits 8*i7 to 8*i7+7 of
                    // seedA[step], low byte first; for example, byte 2 uses bits 16 to 23.
                    i6 ^= l2 >> (i7 << 3) & 0xFF;
                    data[i7] = (byte)i6;
                }
                // Advancing after the XOR makes the next block use the next seed word.
                this.step = (short)((this.step + 1) % 4);
                i7 = this.in.read();
                this.nextByte = i7;
                this.blockPos = 0;
                // At end of source the last decrypted byte is the pad count: with blockSize 8 and
                // a final byte of 3, blockLen becomes 5.
                this.blockLen = (i7 < 0) ? (this.blockSize - (this.block[this.blockSize - 1] & 0xFF)) : this.blockSize;
        }
    }

    public CombinedLcgInputStream(InputStream in, int s0_a, int s1_a, short blockSize, int s1_b, int s0_b) throws IOException
    {
        super(new BufferedInputStream(in, 4096));
        // Clamped to 4..8, so 2 becomes 4 and 12 becomes 8.
        this.blockSize = Math.min(Math.max(blockSize, 4), 8);
        this.block = new byte[this.blockSize];
        // Marks the block as consumed, so the first read triggers fillBlock.
        this.blockPos = this.blockSize;
        this.blockLen = this.blockSize;
        // s0_b is XORed into all four seed inputs; the results replace the arrays created at the
        // field declarations.
        this.seedA = SeedGenerator.generate(s0_a ^ s0_b, this.blockSize ^ s0_b);
        this.seedB = SeedGenerator.generate(s1_a ^ s0_b, s1_b ^ s0_b);
    }

    /**
     * Counts only the bytes left in the current decrypted block, and may block while filling it.
     */
    public final int available() throws IOException
    {
        this.fillBlock();
        return (this.blockLen - this.blockPos);
    }

    public final boolean markSupported()
    {
        return false;
    }

    public final int read() throws IOException
    {
        this.fillBlock();
        if (this.blockPos >= this.blockLen)
            return -1;
        
        return (this.block[this.blockPos++] & 0xFF);
    }

    /**
     * Returns -1 only when nothing was copied; otherwise it returns the count so far, e.g. offset
     * 0, len 10, ending at i = 6 gives 6.
     */
    public final int read(byte[] buf, int offset, int len) throws IOException
    {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            this.fillBlock();
            if (this.blockPos >= this.blockLen) {
                if (i == offset)
                    return -1;
                
                return (len - (end - i));
            } 
            buf[i] = this.block[this.blockPos++];
        }
        return len;
    }

    /**
     * Decrypts and discards byte by byte, so skipped data still advances the keystream; returns
     * fewer than n at end of stream.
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
