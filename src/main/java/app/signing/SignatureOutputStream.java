/*
 * Feeds every byte written to it into a Signature, so stream-based code can sign or verify data by
 * writing it out. Each write overload maps to the matching update call, and a SignatureException
 * is rethrown as an IOException carrying only its message.
 */
package app.signing;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public final class SignatureOutputStream extends OutputStream {

    public Signature signature;

    public SignatureOutputStream(Signature signature) {
        this.signature = signature;
    }


    public void write(int b) throws IOException {
        try {
            // Only the low eight bits of b are used, as OutputStream.write(int) requires.
            this.signature.update((byte)b);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void write(byte[] b) throws IOException {
        try {
            this.signature.update(b);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void write( byte[] b,  int off,  int len) throws IOException {
        try {
            this.signature.update(b, off, len);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage());
        }
    }
}
