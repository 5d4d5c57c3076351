package app.logging;

/** What the links of a ChainHost's chain are built with; it carries nothing of its own yet. */
public class ChainContext {
}
