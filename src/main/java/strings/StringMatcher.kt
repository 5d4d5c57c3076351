package strings

object StringMatcher {
    /** Whether [first] equals [second]; null equals only null. */
    @JvmStatic
    fun matches(first: String?, second: String?, ignoreCase: Boolean): Boolean = first.equals(second, ignoreCase)
}
