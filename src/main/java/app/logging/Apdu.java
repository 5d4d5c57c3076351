package app.logging;

/** A key of the card crypto layer: its type and size codes, whether its values are loaded, clearing them. */
public interface Apdu {
    boolean isKeyReady();

    byte getCurveType();

    short getCurveId();

    void resetState();
}
