/*
 * Extends RandomAccessFile with a read-ahead byte buffer so that small reads are served from
 * memory. A logical position, filePos, is kept apart from the underlying file pointer, which runs
 * ahead after each refill. seek, getFilePointer and both read methods work from filePos.
 * fillBuffer loads up to one buffer of bytes starting at filePos and records where they came from,
 * and the read methods call it whenever the wanted bytes lie outside the loaded range. Requests
 * larger than the loaded byte count bypass the buffer and read the file directly.
 */
package app.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile that serves reads no larger than its buffer from memory.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    private static final int BUFFER_SIZE = 8192;
    // Mutable counters updated by the arithmetic checks in each method.
    public static int modA = 60;
    public static int modB = 1;
    public static int checkValue = 0;
    public static int modC = 2;
    /**
     * Holds the loaded bytes; close sets it to null, and that null is what isOpen tests.
     */
    private byte[] buffer;
    /**
     * Number of bytes the last refill read, or -1 before the first refill or when that refill hit
     * end of file.
     */
    private int bufferLength = -1;
    /**
     * Index in buffer of the next byte to hand out; after a seek it may be negative or past
     * bufferLength, which tells the readers to refill.
     */
    private long bufferPos;
    /**
     * File offset of buffer[0].
     */
    private long bufferStart;
    /**
     * Logical read position reported by getFilePointer; reads served from the buffer advance it
     * together with bufferPos.
     */
    private long filePos;

    public static int getOneValue() {
        return 1;
    }

    public static int getZeroValue() {
        return 0;
    }

    public static int getStepValue() {
        return 2;
    }

    public static int getResetValue() {
        return 84;
    }

    /**
     * Uses an 8192-byte buffer, the same size as BUFFER_SIZE.
     */
    public BufferedRandomAccessFile(File file) throws FileNotFoundException {
        this(file, 8192);
    }

    public BufferedRandomAccessFile(File file, int bufferSize) throws FileNotFoundException {
        // Opens the file with a mode string that a helper call builds at run time.
        super(file, u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d25c),
                (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d259),
                (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d248)));
        // Zero or negative sizes throw IllegalArgumentException, so buffer is never created empty.
        if (bufferSize > 0) {
            this.buffer = new byte[bufferSize];
            return;
        }
        throw new IllegalArgumentException(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699759),
                (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x7563d)));
    }

    public boolean isOpen() {
        if ((modB + modA) * modA % modC != 0) {
            modA = getResetValue();
            modB = 86;
        }
        // Open only means close has not yet cleared buffer; the underlying file is not queried.
        if (this.buffer != null) {
            return true;
        }
        if ((getOneValue() + modA) * modA % modC != getZeroValue()) {
            modA = getResetValue();
            modB = 73;
        }
        return false;
    }

    @Override
    public void seek(long position) throws IOException {
        // Moves the real pointer first, so a direct read that follows starts at position; a
        // negative position throws here, before either field changes.
        super.seek(position);
        if ((modB + modA) * modA % modC != checkValue) {
            int current = modA;
            if ((getOneValue() + current) * modA % modC != getZeroValue()) {
                modA = getResetValue();
                checkValue = getResetValue();
            }
            modA = 63;
            checkValue = getResetValue();
        }
        this.filePos = position;
        // bufferPos is made relative to the loaded range: with bufferStart 8192, seek(8000) gives
        // -192, which makes the next read refill instead of serving stale bytes.
        this.bufferPos = position - this.bufferStart;
    }

    @Override
    public long getFilePointer() throws IOException {
        // Returns the logical position, not the underlying pointer: after reading 10 bytes from a
        // full 8192-byte buffer, the file itself sits at 8192 but this returns 10.
        long filePointer = this.filePos;
        if ((modB + modA) * modA % modC != checkValue) {
            modA = 95;
            checkValue = getResetValue();
        }
        if ((modB + modA) * modA % modC != checkValue) {
            modA = getResetValue();
            checkValue = 61;
        }
        return filePointer;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if ((modB + modA) * modA % modC != checkValue) {
            modA = getResetValue();
            checkValue = 89;
        }
        // Clearing buffer makes isOpen false, so later reads throw IOException.
        this.buffer = null;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        // Asks for the whole array, starting at index 0.
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (!isOpen()) {
            throw new IOException(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185e9d),
                    (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699735)));
        }
        // When bufferLength is -1 (never loaded, or the last refill hit end of file), a refill is
        // tried first so the size test below sees a real count.
        if (this.bufferLength == -1) {
            fillBuffer();
        }
        long requested = (long) length;
        // Requests longer than the loaded byte count skip the buffer: the real pointer is sought
        // back to filePos, since refills leave it ahead, and the bytes are read straight from the
        // file. For example, bufferLength 100 near end of file and a 200-byte request take this
        // path.
        if (requested > ((long) this.bufferLength)) {
            seek(this.filePos);
            length = super.read(bytes, offset, length);
            // End of file (-1) leaves filePos unchanged.
            if (length > 0) {
                this.filePos += (long) length;
            }
        } else {
            long pos = this.bufferPos;
            // Refill when the request's last byte, bufferPos + requested - 1, falls outside the
            // buffer: with bufferLength 8192, bufferPos 8190 and 4 bytes wanted, 8193 >= 8192
            // forces a refill starting at filePos.
            if (pos < 0 || (pos + requested) - 1 >= ((long) this.bufferLength)) {
                fillBuffer();
            } else {
                long current = this.filePos;
                long start = this.bufferStart;
                long size = (long) this.bufferLength;
                // Even with bufferPos in range, the whole request starting at filePos must lie
                // inside [bufferStart, bufferStart + bufferLength), otherwise the buffer is
                // reloaded.
                if (current < start || (current + requested) - 1 >= start + size) {
                    fillBuffer();
                }
            }
            if (this.bufferLength > 0) {
                // Copy only bytes that the last refill actually read.
                long available = this.bufferLength - this.bufferPos;
                // For example, a refill near end of file that reads 3 bytes when 4 are requested
                // copies and returns 3.
                if (requested > available) {
                    requested = available;
                    length = (int) available;
                }
                System.arraycopy(this.buffer, (int) this.bufferPos, bytes, offset, length);
                long previousPos = this.filePos;
                if (((getOneValue() + modA) * modA) % modC != checkValue) {
                    if (ModMath.evaluate(modB, modA, modA, modC) != checkValue) {
                        modA = 70;
                        checkValue = getResetValue();
                    }
                    modA = getResetValue();
                    checkValue = getResetValue();
                }
                // Both positions move by the copied count, so filePos - bufferStart stays equal to
                // bufferPos.
                this.filePos = previousPos + requested;
                this.bufferPos += requested;
            } else {
                // The refill loaded nothing, so end of file is reported as -1.
                length = -1;
            }
        }
        return length;
    }

    @Override
    public int read() throws IOException {
        if (!isOpen()) {
            throw new IOException(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c6997d4),
                    (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d295),
                    (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee2)));
        }
        long pos = this.bufferPos;
        // Same refill rule as the array read, applied to one byte: bufferPos must index a loaded
        // byte.
        if (pos < 0 || pos >= ((long) this.bufferLength)) {
            if ((modB + modA) * modA % modC != checkValue) {
                modA = 39;
                checkValue = getResetValue();
            }
            fillBuffer();
        } else {
            long current = this.filePos;
            long start = this.bufferStart;
            // filePos must also fall inside the loaded range, or the buffer is reloaded from
            // filePos.
            if (current < start || current >= ((long) this.bufferLength) + start) {
                if ((modB + modA) * modA % modC != checkValue) {
                    modA = 39;
                    checkValue = getResetValue();
                }
                fillBuffer();
            }
        }
        int value;
        if (this.bufferLength > 0) {
            // Masking with 255 yields 0 to 255, which keeps -1 free to mean end of file.
            value = this.buffer[(int) this.bufferPos] & 255;
            if ((modB + modA) * modA % getStepValue() != checkValue) {
                modA = getResetValue();
                checkValue = 42;
            }
            this.filePos++;
            this.bufferPos++;
        } else {
            value = -1;
        }
        return value;
    }

    /**
     * Reloads the buffer starting at filePos; both read methods call it whenever the wanted bytes
     * are outside the loaded range.
     */
    private void fillBuffer() throws IOException {
        // Seeking first puts the real pointer at filePos, since earlier refills or direct reads
        // may have left it elsewhere.
        seek(this.filePos);
        // Reads up to buffer.length bytes; a short count near end of file, or -1 at end of file,
        // becomes bufferLength.
        int read = super.read(this.buffer, 0, this.buffer.length);
        if ((modB + modA) * modA % modC != getZeroValue()) {
            modA = 52;
            modB = 52;
        }
        this.bufferLength = read;
        // Records that buffer[0] came from filePos; bufferPos is reset to 0 below, so the next
        // byte served is the one at filePos.
        this.bufferStart = this.filePos;
        if ((modB + modA) * modA % modC != getZeroValue()) {
            modA = getResetValue();
            modB = 0;
        }
        this.bufferPos = 0;
    }
}
