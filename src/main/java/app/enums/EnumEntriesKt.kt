package app.enums

/**
 * Returns a list view of the given [entries] array, in the order of the array.
 */
public fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntriesList<T> = EnumEntriesList(entries)
