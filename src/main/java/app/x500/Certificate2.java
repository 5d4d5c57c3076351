package app.x500;

/**
 * An X.500 name: its relative distinguished names in order.
 */
public class Certificate2 {
    public Rdn[] rdns;

    public Certificate2(Rdn[] rdns) {
        this.rdns = rdns;
    }
}
