package app.connector;

/**
 * The failure for codes 4 and 5.
 */
public class SpecialFieldElement extends ConnectorException {
    public SpecialFieldElement(int code) {
        super(code);
    }
}
