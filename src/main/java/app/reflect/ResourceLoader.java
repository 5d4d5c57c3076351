package app.reflect;

import java.util.HashMap;

/**
 * The shared cache of reflectively resolved members that the string decoders fill under fixed
 * keys, and the class lookup they resolve the members' owners with. The lookup's class table is
 * not in the tree: it decodes nothing and yields Object, so nothing is resolved from hidden names.
 */
public final class ResourceLoader {
    public static final HashMap<Integer, Object> methodCache = new HashMap<>();

    private ResourceLoader() {
    }

    public static Object loadClass(int offset, int length, char key) {
        return Object.class;
    }
}
