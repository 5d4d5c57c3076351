package app.x500;

/**
 * An attribute of a distinguished name: its type identifier and its value.
 */
public class AttributeValue {
    public final Object type;
    public final Object value;

    public AttributeValue(Object type, Object value) {
        this.type = type;
        this.value = value;
    }
}
