package app.typeadapters;

/**
 * Marker of the helper classes that adapt one value type to another.
 */
public interface TypedAdapter {
}
