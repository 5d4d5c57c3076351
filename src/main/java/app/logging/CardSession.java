package app.logging;

/** A secret (symmetric) key of the card crypto layer. */
public interface CardSession extends Apdu {
}
