package app.logging;

/** The public half of a key pair of the card crypto layer. */
public interface KeyMaterial3 extends Apdu {
}
