package app.reflect;

import java.util.HashMap;
import java.util.Map;

/** Lookup cache of the hidden-string and reflective-call helpers. Its class table is not in the tree: it decodes
 * nothing, and a class asked for by its encoded id comes back as the neutral {@code Object.class}. */
public final class ResourceLoader {
    public static final Map<Integer, Object> methodCache = new HashMap<>();

    private ResourceLoader() {
    }

    public static Object loadClass(int id, int length, char key) {
        return Object.class;
    }
}
