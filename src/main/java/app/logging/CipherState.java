package app.logging;

/** The private half of a key pair of the card crypto layer (what a key agreement is initialized with). */
public interface CipherState extends Apdu {
}
