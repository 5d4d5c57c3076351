package app.x500;

/**
 * One relative distinguished name: a set of attribute type/value pairs.
 */
public class Rdn {
    public final AttributeSet set;

    public Rdn(AttributeValue[] attributes) {
        this.set = new AttributeSet(attributes);
    }

    public AttributeValue[] getAttributes() {
        return set.items.clone();
    }

    /** The first attribute, or null when the set is empty. */
    public AttributeValue getFirstAttribute() {
        return set.items.length == 0 ? null : set.items[0];
    }

    /** The attributes as they were given. */
    public static final class AttributeSet {
        public final AttributeValue[] items;

        AttributeSet(AttributeValue[] items) {
            this.items = items;
        }
    }
}
