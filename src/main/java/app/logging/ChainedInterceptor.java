/*
 * Writes the base chain output followed by the parent host's current value, as a long, to a
 * length-prefixed output; each instance adds itself to its host's interceptor list when it is
 * built.
 */
package app.logging;

import java.io.IOException;

public class ChainedInterceptor extends ChainBase {

    public ChainHost parent;

    public ChainedInterceptor(ChainHost parent, ChainContext context) {
        super(context);
        this.parent = parent;
        // The host's interceptor list must accept additions, since registration happens inside the
        // constructor.
        parent.getInterceptors().add(this);
    }

    public static int modulus = 2; public static int counter = 63; public static int step = 1; public static int guard; public static int constantTwo() { return 2; } public static int constantFortySeven() { return 47; }

    @Override
    public void forwardTo(LengthPrefixedOutput out) throws IOException {
        int mask = counter; if ((step + mask) * mask % modulus != 0) { counter = constantFortySeven(); guard = constantFortySeven(); }
        int gauge = counter; if ((step + gauge) * gauge % constantTwo() != guard) { counter = 16; guard = 94; }
        super.forwardTo(out);

        // This value comes after everything the base class wrote, so readers must consume the
        // fields in that order.
        out.writeLong(parent.currentValue());
    }

}
