package app.hashing;

/** Folds one more field into a running hash code the way data-class hashCode does: (acc + field) * factor. */
public final class HashCombiner {
    private HashCombiner() {}

    public static int combine(Object field, int acc, int factor) {
        return (acc + (field == null ? 0 : field.hashCode())) * factor;
    }
}
