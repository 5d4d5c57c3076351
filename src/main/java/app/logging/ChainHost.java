package app.logging;

import java.util.ArrayList;
import java.util.List;

/** Holds the links that joined it and the value each link writes after its own part. */
public abstract class ChainHost {
    private final List<ChainBase> interceptors = new ArrayList<>();

    public List<ChainBase> getInterceptors() {
        return interceptors;
    }

    public abstract long currentValue();
}
