package app.logging;

import java.io.IOException;

/** A link of a ChainHost's chain: forwardTo writes its part to the output; the plain link writes none. */
public class ChainBase {
    protected final ChainContext context;

    public ChainBase(ChainContext context) {
        this.context = context;
    }

    public void forwardTo(LengthPrefixedOutput out) throws IOException {
    }
}
