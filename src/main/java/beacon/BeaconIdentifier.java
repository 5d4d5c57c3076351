package beacon;

/** One identifier of a ranged beacon (its UUID, major or minor), compared by its text. */
public final class BeaconIdentifier {
    public final String value;

    public BeaconIdentifier(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
