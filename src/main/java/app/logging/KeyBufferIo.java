package app.logging;

/** An RSA key used as the private half of a pair. */
public interface KeyBufferIo extends CipherState {
}
