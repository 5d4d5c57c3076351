/*
 * Owns one raw LinkedHashSet, which keeps elements in insertion order.
 */
package app.routing;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

public final class LinkedSetHolder {
    @NotNull public final LinkedHashSet elements = new LinkedHashSet();

}
